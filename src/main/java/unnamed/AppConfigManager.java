/*
 * Fetches the app's online configuration and exposes the parsed settings through one shared
 * instance. load() sends the last known config version and the device manufacturer to
 * ConfigService, saves the raw reply in the default SharedPreferences, then feeds it to
 * applyConfig on an IO thread. If the request fails, the last saved reply is re-applied instead,
 * and the listener still receives the error. applyConfig copies values out of the "config" object
 * into fields and maps, and the getters read those. Until a reply has been applied, the getters
 * return the constructor defaults.
 */
package unnamed;

import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.galbelor.zyspeed.api.config.ConfigService;
import cn.galbelor.zyspeed.networking.data.YYAttitudeInfo;
import cn.galbelor.zyspeed.ui.topic.data.PostTediumReason;

import com.izuiyou.network.ClientErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class AppConfigManager {

    /**
     * Created eagerly and never replaced, since the constructor is private; load() writes into
     * this same object that getInstance() hands out.
     */
    private static AppConfigManager INSTANCE = new AppConfigManager();

    private JSONObject config;
    private ShareConfig shareConfig;

    private LinkedHashMap<String, String> reportDelPostReasons;
    private LinkedHashMap<String, String> disgustReasons;
    private ArrayList<PostTediumReason> tediumReasons;
    private YYAttitudeInfo attitudeInfo;
    private HashMap<String, ArrayList<String>> webViewTokenMap;

    /**
     * Static and sent as "version" with the next request. It is 0 on the first call of a process,
     * then takes the version from the last server or cached reply (0 when absent).
     */
    private static long configVersion = 0;
    private int refreshInterval;

    private int httpsMode;
    private long voiceDefaultImages[];
    private int httpDns;
    private boolean h265Open;

    /**
     * Defaults that hold until the first successful applyConfig: refresh interval 3600, HTTPS on,
     * no voice images, and http_dns 0, which isHttpDnsEnabled treats as enabled.
     */
    private AppConfigManager() {
        config = new JSONObject();
        reportDelPostReasons = new LinkedHashMap<>();
        disgustReasons = new LinkedHashMap<>();
        tediumReasons = new ArrayList<>();
        webViewTokenMap = new HashMap<>();
        refreshInterval = 3600;
        httpsMode = 1;
        voiceDefaultImages = new long[0];
        httpDns = 0;
    }

    /**
     * The listener supplies the Context for SharedPreferences and gets exactly one callback:
     * onSuccess(true) after a reply is applied, or onError after any cached copy is applied.
     */
    public static void load(ConfigLoadListener listener) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("version", configVersion);
            obj.put("manufacturer", Build.MANUFACTURER);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map step stores the raw reply under "zuiyou_config" before it reaches onNext, so the
        // cache fallback in onError always holds the last reply the server returned.
        ApiClient.create(ConfigService.class)
                .getOnlineConfig(obj)
                .map(new Func1<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject jObj) {
                        if (jObj != null) {
                            PreferenceManager.getDefaultSharedPreferences(listener.getContext())
                                    .edit()
                                    .putString("zuiyou_config", jObj.toString())
                                    .apply();
                        }
                        return jObj;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(JSONObject jObj) {
                        SocialLogger.trace("AppConfig", "finish formatter data");
                        // The version is recorded before applyConfig runs, so it is updated even
                        // when the reply lacks a "config" object and nothing else changes.
                        configVersion = jObj.optLong("version", 0);
                        INSTANCE.applyConfig(jObj);
                        listener.onSuccess(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // ClientErrorException failures are only printed; all other errors are
                        // also sent to SocialLogger.
                        if (!(e instanceof ClientErrorException)) {
                            SocialLogger.warn("AppConfig", e);
                        }

                        String cfgString = PreferenceManager
                                .getDefaultSharedPreferences(listener.getContext())
                                .getString("zuiyou_config", null);

                        // The fallback applies only when a non-empty cached string parses into an
                        // object; otherwise the fields keep their current values.
                        if (!TextUtils.isEmpty(cfgString)) {
                            JSONObject jObj = GsonUtils.parseJsonObject(cfgString);
                            if (jObj != null) {
                                configVersion = jObj.optLong("version", 0);
                                INSTANCE.applyConfig(jObj);
                            }
                        }

                        // Reached even after a successful cache fallback, so callers should not
                        // treat onError as "no config applied".
                        listener.onError(e);
                    }
                });
    }

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    private void applyConfig(JSONObject jObj) {
        // When the reply has no "config" object, the method returns before touching any field, so
        // the previous settings stay in force unchanged.
        JSONObject tmpObj = jObj.optJSONObject("config");
        if (tmpObj == null) {
            return;
        }

        config = tmpObj;

        // 应用域名
        String inAppDomain = config.optString("inapp_domain", "h5.host.example");
        // The default is non-empty, so this skip only happens when the server sends an explicitly
        // empty domain; the previously set domain is then kept.
        if (!TextUtils.isEmpty(inAppDomain)) {
            UrlUtils.setInappDomain(inAppDomain);
        }
        // 分享域名
        UrlUtils.setShareDomain(config.optString("share_domain", "share.host.example"));

        // 全站 HTTPS
        httpsMode = config.optInt("total_https", 1);

        // 分享配置
        ShareConfig shareConfig = new ShareConfig();
        // The ShareConfig is built in a local and stored in the field only after all three setters
        // have run.
        shareConfig.setPostConfig(config.optJSONObject("share_post_config_v2"));
        shareConfig.setReviewConfig(config.optJSONObject("share_review_config"));
        shareConfig.setTopicInfo(config.optString("share_topic_title"), config.optString("share_topic_desc"));
        this.shareConfig = shareConfig;

        // 使用 Token 的域名
        webViewTokenMap.clear();
        // Rebuilt from scratch on each apply. Each host key maps to its non-empty path strings,
        // and keys whose value is not an array are dropped. For example,
        // {"a.example":["/x","","/y"]} gives a.example → [/x, /y].
        tmpObj = config.optJSONObject("webViewWithToken");
        if (tmpObj != null) {
            Iterator<String> keys = tmpObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray paths = tmpObj.optJSONArray(key);
                if (paths != null) {
                    ArrayList<String> pathList = new ArrayList<>();
                    for (int i = 0; i < paths.length(); i++) {
                        String path = paths.optString(i);
                        if (!TextUtils.isEmpty(path)) {
                            pathList.add(path);
                        }
                    }
                    webViewTokenMap.put(key, pathList);
                }
            }
        }

        // A JSON array takes precedence. Each element is read with optInt, so a non-numeric
        // element becomes 0.
        JSONArray array = config.optJSONArray("VoiceDefaultImages");
        if (array != null) {
            // 默认图
            long ids[] = new long[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ids[i] = array.optInt(i);
            }
            voiceDefaultImages = ids;
        } else {
            // Legacy comma-separated form. Parts that fail to parse become 0 but keep their
            // position, so "12,abc,7" gives {12, 0, 7}.
            String tmpString = config.optString("voiceimgid", "");
            String strids[] = tmpString.split(",");
            long ids[] = new long[strids.length];
            for (int i = 0; i < strids.length; i++) {
                long id = 0;
                try {
                    id = Long.valueOf(strids[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ids[i] = id;
            }
            voiceDefaultImages = ids;
        }

        // Http DNS
        httpDns = config.optInt("http_dns", 0);

        // 刷新间隔
        refreshInterval = config.optInt("auto_refresh_time_interval", 3600);

        // 不感兴趣列表
        disgustReasons.clear();
        // Each entry has the form "id:label". The map is a LinkedHashMap, so server order is kept
        // for display.
        array = config.optJSONArray("disgustpost_reasons_new");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String item = (String) array.opt(i);
                if (item != null) {
                    String strings[] = item.split(":");
                    // Only items that split into exactly two parts are kept. "3:label" is
                    // accepted, while "a:b:c" or a string with no colon is dropped.
                    if (strings.length == 2) {
                        disgustReasons.put(strings[0], strings[1]);
                    }
                }
            }
        }

        // 不感兴趣原因（升级版）
        tediumReasons.clear();
        // Only objects with a non-empty "title" are kept, in array order.
        array = config.optJSONArray("disgustpost_reasons_upgrade");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.optJSONObject(i);
                if (itemObj != null) {
                    String title = itemObj.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        PostTediumReason tediumReason = new PostTediumReason();
                        tediumReason.labelName = title;
                        // optLong gives 0 when "id" is missing or not numeric.
                        tediumReason.labelID = itemObj.optLong("id");
                        tediumReasons.add(tediumReason);
                    }
                }
            }
        }

        // 互动信息配置
        tmpObj = config.optJSONObject("you_attitude");
        // Cleared to null when the key is absent, so a stale attitude config does not survive a
        // new reply.
        if (tmpObj != null) {
            attitudeInfo = GsonUtils.fromJsonObject(tmpObj, YYAttitudeInfo.class);
        } else {
            attitudeInfo = null;
        }

        // H265
        h265Open = config.optBoolean("h265open", false);

    }

    /**
     * The home screen's tabs from the config ("navigator"), or null.
     */
    public JSONArray getNavigatorTags() {
        return config.optJSONArray("navigator");
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public long[] getVoiceDefaultImages() {
        return voiceDefaultImages;
    }

    /**
     * Returns true for every value except -1, including the default 0.
     */
    public boolean isHttpDnsEnabled() {
        return httpDns != -1;
    }

    public LinkedHashMap<String, String> getDisgustReasons() {
        // If the server supplied no reasons, three built-in entries with keys "1" to "3" are
        // written into the shared map. They stay there until the next applyConfig clears it.
        if (disgustReasons.isEmpty()) {
            disgustReasons.put("1", "内容质量差");
            disgustReasons.put("2", "屏蔽话题");
            disgustReasons.put("3", "内容重复");
        }
        return disgustReasons;
    }

    public ArrayList<PostTediumReason> getTediumReasons() {
        return tediumReasons;
    }

    public String getCampaignShareLink(String campaign) {
        if (config != null) {
            // Builds the key from the campaign name, e.g. "spring" reads
            // "campaign.spring.sharelink". org.json's optString returns "" when the key is
            // missing.
            return config.optString("campaign." + campaign + ".sharelink");
        } else {
            return null;
        }
    }

    public LinkedHashMap<String, String> getReportDelPostReasons() {
        // Unlike the disgust reasons, this map is re-parsed from the current config on each call,
        // using the same "id:label" rule. The returned map is the shared field, so later calls
        // overwrite it.
        reportDelPostReasons.clear();
        if (config != null) {
            JSONArray array = config.optJSONArray("report_delpost_reasons");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String item = (String) array.opt(i);
                    if (item != null) {
                        String strings[] = item.split(":");
                        if (strings.length == 2) {
                            reportDelPostReasons.put(strings[0], strings[1]);
                        }
                    }
                }
            }
        }
        return reportDelPostReasons;
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    public boolean isDisabledByDefault() {
        return false;
    }

    public ArrayList<String> getWebViewTokens(String host) {
        ArrayList<String> tokens = webViewTokenMap.get(host);
        // Configured paths win. The built-in "/" list is only used for the two H5 hosts, compared
        // without regard to case, and any other unconfigured host gets null.
        if ((tokens == null || tokens.isEmpty())
                && !TextUtils.isEmpty(host)
                && (host.compareToIgnoreCase("h5.host.example") == 0
                || host.compareToIgnoreCase("h5test.host.example") == 0)) {
            // H5 域名默认允许全部路径
            tokens = new ArrayList<>();
            tokens.add("/");
        }
        return tokens;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * This override and enableHttps last only until the next applyConfig, which resets httpsMode
     * from "total_https".
     */
    public void disableHttps() {
        httpsMode = 0;
    }

    public void enableHttps() {
        httpsMode = 1;
    }

    public boolean isHttpsEnabled() {
        // Only exactly 1 counts, so a server value of 2 reads as disabled.
        return httpsMode == 1;
    }

    public boolean isH265Open() {
        return h265Open;
    }
}
