package unnamed;

/**
 * 广告上报
 */

public interface AdReporter {

    /**
     * 广告上报
     *
     * @param placementId 广告位code
     * @param errorCode   错误码
     * @param errorMsg    错误信息
     * @param requestId   请求 id
     */
    void report(String placementId, int errorCode, String errorMsg, String requestId);
}
