package unnamed;

import java.util.LinkedList;
import java.util.List;

public class FeedAdCache extends BaseAdCache {

    public FeedAdCache(String slotId, AdProcessor ads, int maxCount, long cacheTimeout, AdReporter report) {
        super(slotId, ads, maxCount, cacheTimeout, report);
    }

    @Override
    protected List<BaseAdLoader> createLoaders(int maxCount) {
        List<BaseAdLoader> loaders = new LinkedList<>();
        BaseAdLoader tt = new TtFeedAdLoader();
        tt.setListener(listener);
        loaders.add(tt);
        return loaders;
    }

}
