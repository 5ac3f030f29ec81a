/*
 * Ad cache that fills itself using the native media ad loader, handing the inherited reporting
 * listener to each loader it creates.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * 优量汇数据预加载缓存
 */

public class NativeMediaAdSource extends BaseAdCache {

    public NativeMediaAdSource(String slotId, AdProcessor adProcessor, int ideaLCount, long validTime, AdReporter adReport) {
        super(slotId, adProcessor, ideaLCount, validTime, adReport);
    }

    @Override
    protected List<BaseAdLoader> createLoaders(int ideaLCount) {
        List<BaseAdLoader> list = new LinkedList<>();
        BaseAdLoader request = new NativeMediaAdRequest();
        request.setListener(listener);
        list.add(request);
        return list;
    }
}
