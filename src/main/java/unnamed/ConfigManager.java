/*
 * Keeps each key's server config in a ConcurrentHashMap that asynchronous fetches fill and get
 * reads. fetch runs the request on the io scheduler and, since there is no observeOn, delivers
 * results on that background thread, so listeners are called off the main thread. The concurrent
 * map lets get on other threads see stored configs without extra locking. get returns null for a
 * key until its first fetch succeeds.
 */
package unnamed;

import cn.galbelor.zyspeed.api.config.ConfigService;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Keyed online configs: each key names a set of switches the server keeps for this client. The
 * default key holds the A/B and diagnosis switches that {@link DiagnosisManager} reads.
 */
public class ConfigManager {
    public static final String DEFAULT_KEY = "default";
    private static final ConfigManager instance = new ConfigManager();
    private final ConcurrentHashMap<String, JSONObject> configs = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * This public entry point passes no listener, so the outcome of the load is not reported to
     * anyone.
     */
    public void fetch(String key) {
        fetch(key, null);
    }

    /**
     * Loads the key's config on the io scheduler and keeps it; a failed load keeps the last one.
     */
    void fetch(final String key, final ConfigLoadListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.create(ConfigService.class)
                .getConfig(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject config) {
                        // The config is stored before the listener is told, so a listener that
                        // calls get at once sees the new value.
                        configs.put(key, config);
                        if (listener != null) {
                            listener.onSuccess(true);
                        }
                    }
                });
    }

    JSONObject get(String key) {
        return configs.get(key);
    }
}
