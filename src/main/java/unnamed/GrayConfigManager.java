/*
 * Loads the gray (staged rollout) configuration into a shared static GrayConfigBean. load() sends
 * the SDK version to ConfigService, saves the raw reply under "zuiyou_gray_config", and parses it
 * with Gson on an IO thread. On success it switches local push on or off and refreshes
 * ActionGuard. On failure it re-parses the saved copy, then reports the error to the listener.
 */
package unnamed;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.galbelor.zyspeed.api.config.ConfigService;
import cn.galbelor.zyspeed.background.data.GrayConfigBean;

import com.izuiyou.network.ClientErrorException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class GrayConfigManager {
    private static GrayConfigBean grayConfig = new GrayConfigBean();

    /**
     * A null input or a Gson failure resets the config to a fresh default bean, so getGrayConfig2
     * never returns null. The method always returns true, which becomes the value passed to
     * onSuccess.
     */
    private static boolean parseGrayConfig(JSONObject jObj) {
        if (jObj == null) {
            grayConfig = new GrayConfigBean();
        } else {
            try {
                grayConfig = GsonUtils.fromJsonObject(jObj, GrayConfigBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                grayConfig = new GrayConfigBean();
            }
        }
        return true;
    }

    public static GrayConfigBean getGrayConfig2() {
        return grayConfig;
    }

    public static void load(ConfigLoadListener listener) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("sdk_ver", SdkInfo.getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.create(ConfigService.class)
                .getGrayConfig(obj)
                .map(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject jObj) {
                        if (jObj != null) {
                            PreferenceManager.getDefaultSharedPreferences(listener.getContext())
                                    .edit()
                                    .putString("zuiyou_gray_config", jObj.toString())
                                    .apply();
                        }
                        return GrayConfigManager.parseGrayConfig(jObj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        SocialLogger.trace("GrayConfig", "finish formatter data");
                        // Only the exact value 1 enables local push; any other value disables it.
                        if (getGrayConfig2().local_push == 1) {
                            LocalPushManager.enable();
                        } else {
                            LocalPushManager.disable();
                        }
                        ActionGuard.refresh();

                        listener.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        if (!(e instanceof ClientErrorException)) {
                            SocialLogger.warn("GrayConfig", e);
                        }

                        // This path only restores grayConfig from the saved copy. It does not
                        // touch LocalPushManager or ActionGuard. If the saved text parses to null,
                        // parseGrayConfig falls back to defaults.
                        String cfgString = PreferenceManager
                                .getDefaultSharedPreferences(listener.getContext())
                                .getString("zuiyou_gray_config", null);

                        if (!TextUtils.isEmpty(cfgString)) {
                            parseGrayConfig(GsonUtils.parseJsonObject(cfgString));
                        }

                        listener.onError(e);
                    }
                });
    }
}
