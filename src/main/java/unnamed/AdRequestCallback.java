package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 广告请求回调
 */
public interface AdRequestCallback {
    /**
     * 当广告请求失败时会通过该方法通知外部
     *
     * @param loader       广告加载器
     * @param errorCode    广告错误码
     * @param errorMessage 错误信息
     */
    void onRequestError(BaseAdLoader loader, int errorCode, String errorMessage);

    /**
     * 广告加载成功时回调
     *
     * @param loader   广告加载器
     * @param dataList 广告数据列表
     * @param adInfo   广告信息
     * @param adCore   按 key 索引的广告数据
     */
    void onAdsLoaded(BaseAdLoader loader, List<AdBasicInfo> dataList, JSONArray adInfo, Map<String, AdBasicInfo> adCore);
}
