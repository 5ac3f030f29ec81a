/*
 * Sends ad tracking callback URLs by HTTP GET, at most once per event kind for each ReportState.
 * Each public report method passes a fixed key to reportUrls. reportUrls checks the state's flag
 * for that key, cleans the device user agent, starts sendUrl for each non-empty URL on the io
 * scheduler, and then sets the flag. The flag is set once the requests are started, not when they
 * succeed, so the same ReportState does not send that event again after a failed request.
 */
package unnamed;

import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.api.HttpService;

import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AdUrlReporter {
    private static volatile AdUrlReporter instance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads that take the unlocked null check and skip the lock.
     */
    public static AdUrlReporter getInstance() {
        if (instance == null) {
            synchronized (AdUrlReporter.class) {
                if (instance == null) {
                    instance = new AdUrlReporter();
                }
            }
        }
        return instance;
    }

    /**
     * A null reportState turns off the once-only check: the URLs are sent on every call and
     * nothing is recorded.
     */
    private void reportUrls(ReportState reportState, String cacheKey, List<String> urls) {
        if (reportState != null && reportState.isReported(cacheKey)) return;
        // One timestamp is taken per call, so every inmobi URL in the same batch gets the same
        // millisecond value for $TS.
        long ts = System.currentTimeMillis();
        String hua = DeviceInfoProvider.getInstance().getUserAgent(BaseApplication.getAppContext());
        // Each control character other than tab, and each char of 127 or above, becomes a space,
        // so the value holds only printable ASCII and tab. For example, a newline (10) or "é"
        // (233) is replaced by a space at the same position, and the length does not change.
        if (hua != null) {
            char[] chars = hua.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                if ((chars[i] <= 31 && chars[i] != '\t') || chars[i] >= 127) {
                    chars[i] = ' ';
                }
            }
            hua = new String(chars);
        }

        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); ++i) {
                if (!TextUtils.isEmpty(urls.get(i))) {
                    // Only URLs that contain inmobi.cn get $TS replaced; all other URLs are sent
                    // as given, including any literal $TS.
                    if (urls.get(i).contains("inmobi.cn")) {
                        sendUrl(urls.get(i).replace("$TS", "" + ts), hua);
                    } else {
                        sendUrl(urls.get(i), hua);
                    }
                }
            }
        }

        // The key is marked even when urls was null or empty, so an empty list still uses up the
        // single report for this key.
        if (reportState != null) {
            reportState.markReported(cacheKey);
        }
    }

    /**
     * Returns without a request when the URL or the user agent is empty, so a null user agent
     * means reportUrls sends nothing yet still marks its key. The request is subscribed and
     * observed on the io scheduler, so the caller is not blocked; the response is ignored and
     * errors are only logged.
     */
    public void sendUrl(String cbUrl, String hua) {
        if (TextUtils.isEmpty(cbUrl) || TextUtils.isEmpty(hua)) return;
        HttpService service = ApiClient.create(HttpService.class);
        service.rxGet(cbUrl, hua)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<AdResponse>() {
                    @Override
                    public void onNext(AdResponse adResponse) {
                        handleResponse(adResponse);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        DebugLog.logError(ex);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleResponse(AdResponse adResponse) {}
                });
    }

    public void reportImpressionUrls(ReportState reportState, List<String> urls) {
        reportUrls(reportState, "impression_urls_id_", urls);
    }

    public void reportClickUrls(ReportState reportState, List<String> urls) {
        reportUrls(reportState, "click_urls_id_", urls);
    }

    public void reportVideoPlayStartUrls(ReportState reportState, List<String> urls) {
        reportUrls(reportState, "video_play_start_urls_id_", urls);
    }

    public void reportVideoPlayFinishUrls(ReportState reportState, List<String> urls) {
        reportUrls(reportState, "video_play_finish_urls_id_", urls);
    }

    public void reportVideoPlayValidUrls(ReportState reportState, List<String> urls) {
        reportUrls(reportState, "video_play_valid_urls_id_", urls);
    }

    /**
     * Per-ad record of which of five callback events have fired. Each flag starts at 0, and
     * markReported sets it to 1; nothing resets it. Keys are matched case-insensitively against
     * the same five strings that the report methods pass. markReported ignores an unknown or empty
     * key, and isReported returns false for one.
     */
    public static class ReportState {
        private int impressionReported = 0;
        private int clickReported = 0;
        private int videoPlayStartReported = 0;
        private int videoPlayFinishReported = 0;
        private int videoPlayValidReported = 0;
        public void markReported(String key) {
            if (!TextUtils.isEmpty(key)) {
                if (key.compareToIgnoreCase("impression_urls_id_") == 0) {
                    impressionReported = 1;
                } else if (key.compareToIgnoreCase("click_urls_id_") == 0) {
                    clickReported = 1;
                } else if (key.compareToIgnoreCase("video_play_start_urls_id_") == 0) {
                    videoPlayStartReported = 1;
                } else if (key.compareToIgnoreCase("video_play_finish_urls_id_") == 0) {
                    videoPlayFinishReported = 1;
                } else if (key.compareToIgnoreCase("video_play_valid_urls_id_") == 0) {
                    videoPlayValidReported = 1;
                }
            }
        }

        public boolean isReported(String key) {
            if (!TextUtils.isEmpty(key)) {
                if (key.compareToIgnoreCase("impression_urls_id_") == 0) {
                    return isImpressionReported();
                } else if (key.compareToIgnoreCase("click_urls_id_") == 0) {
                    return isClickReported();
                } else if (key.compareToIgnoreCase("video_play_start_urls_id_") == 0) {
                    return isVideoPlayStartReported();
                } else if (key.compareToIgnoreCase("video_play_finish_urls_id_") == 0) {
                    return isVideoPlayFinishReported();
                } else if (key.compareToIgnoreCase("video_play_valid_urls_id_") == 0) {
                    return isVideoPlayValidReported();
                }
            }
            return false;
        }

        public boolean isImpressionReported() {
            return impressionReported == 1;
        }

        public boolean isClickReported() {
            return clickReported == 1;
        }

        public boolean isVideoPlayStartReported() {
            return videoPlayStartReported == 1;
        }

        public boolean isVideoPlayFinishReported() {
            return videoPlayFinishReported == 1;
        }

        public boolean isVideoPlayValidReported() {
            return videoPlayValidReported == 1;
        }
    }
}
