/*
 * Sets up the analytics, push, IM, media player and video cache SDKs at application start, and
 * rate-limits reloads of three remote configurations. init runs the analytics and push setup in
 * every process, then returns early outside the main process; only the main process registers the
 * network listener and triggers a first refresh. refresh and the network listener share three
 * static timestamps, one per configuration. A load starts only when more than 10 seconds have
 * passed since its timestamp, and a failed load resets that timestamp to 0 so the next refresh
 * retries at once.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.network.diagnosis.Diagnosis;

import com.google.gson.reflect.TypeToken;
import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.receiver.NetworkMonitor;

import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 应用初始化分发器
 */
public class AppInitializer {
    /**
     * Lower bound for refresh: a configuration whose last load started within the last 10 000 ms
     * is skipped.
     */
    private static final long MIN_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    /**
     * Used by the network listener: a network change triggers refresh only if at least one
     * configuration is 300 000 ms (5 minutes) old or more.
     */
    private static final long MAX_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    /**
     * Start time in epoch ms of the last diagnosis load; 0 means none yet or the last one failed,
     * so the next refresh always passes the 10-second gate.
     */
    private static long lastDiagnosisTime;
    private static long lastAppConfigTime;
    private static long lastGrayConfigTime;

    public static void init(final Application application, final boolean isMainProcess) {
        Context context = BaseApplication.getAppContext();

        // The same device id is passed to both the analytics and the push SDKs.
        String deviceId = DeviceIdManager.getInstance().getDeviceId2();
        AnalyticsSdk.init(application, deviceId, false, false, "0.9.0");
        // The anonymous TypeToken subclass lets Gson keep the generic String type at runtime.
        AnalyticsSdk.registerTypeToken(new TypeToken<String>() {
        });

        // Push setup runs before the main-process check, so it happens in every process; a push
        // error is sent to the runtime log only when its stack trace string is non-empty.
        PushSdk.init(context.getApplicationContext(), isMainProcess, "0.9.0", ChannelProvider.getInstance().getChannel(),
                deviceId, R.drawable.mipush_small_notification, R.drawable.mipush_notification,
                false, false,
                new PushSdk.PushErrorListener() {
                    @Override
                    public void onError(Throwable e) {
                        String s = DebugLog.getStackTraceString(e);
                        if (!TextUtils.isEmpty(s)) {
                            AppLogReporter.reportAppRuntimeLog("zy_rxjava_uncaught_exception", s);
                        }
                    }
                }
        );

        if (!isMainProcess) {
            return;
        }

        // IM gets its own builder from buildHttpConfig, with the same interceptor chain and
        // timeouts as the API clients.
        ImSdk.init(context, NetworkInitializer.buildHttpConfig().build());
        //注册网络监听器
        NetworkMonitor.addListener(networkListener);
        // All timestamps are still 0 here, so this first call passes all three 10-second gates and
        // starts every load.
        refresh(1);

        SocialInitializer.init();
        DensityUtil.init(application);

        // Player native libraries are loaded through NativeLibLoader with the application context
        // instead of the player's default loader.
        IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
            @Override
            public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                NativeLibLoader.loadLibrary(application.getApplicationContext(), libName);
            }
        });

        // Cache limit is 512 * 1024 * 1024 = 536 870 912 bytes (512 MB), stored in the "videos"
        // cache directory.
        VideoCache.init(application, StorageManager.getInstance().getCacheDir("videos"), 512 * 1024 * 1024L, DeviceInfoProvider.getInstance().getUserAgent());
    }

    /**
     * A static field initializer runs when the class is initialized, before any static method, so
     * the listener exists by the time init registers it.
     */
    private static NetworkMonitor.NetworkChangeListener networkListener = new NetworkMonitor.NetworkChangeListener() {
        @Override
        public void onNetworkChanged(int type) {
            // Example: if diagnosis loaded 6 minutes ago and the other two 1 minute ago, the first
            // test passes and refresh(4) runs; refresh then reloads every configuration older than
            // 10 seconds, so all three reload.
            if (type != 0) {//检测到手机网络切换也需要刷新配置
                //只有配置超过5分钟才刷新
                if (System.currentTimeMillis() - lastDiagnosisTime >= MAX_INTERVAL
                        || System.currentTimeMillis() - lastAppConfigTime >= MAX_INTERVAL
                        || System.currentTimeMillis() - lastGrayConfigTime >= MAX_INTERVAL) {
                    refresh(4);
                }
                // The default config fetch runs on every non-zero network type, whether or not
                // refresh ran.
                ConfigManager.getInstance().fetch(ConfigManager.DEFAULT_KEY);
            }
        }
    };

    /**
     * Each block sets its timestamp before the asynchronous load starts, so a second call within
     * 10 seconds is skipped even while the first load is still running.
     */
    public static void refresh(int reason) {
        //[诊断策略]
        if (System.currentTimeMillis() - lastDiagnosisTime > MIN_INTERVAL) {
            lastDiagnosisTime = System.currentTimeMillis();
            DiagnosisManager.load(new ConfigLoadListener() {
                @Override
                public Context getContext() {
                    return BaseApplication.getAppContext();
                }

                @Override
                public void onSuccess(boolean fromNetwork) {
                    //更新诊断结果
                    Diagnosis diagnosis = DiagnosisManager.getConfig("cdn_diagnosis", Diagnosis.class);
                    // On success the cdn_diagnosis entry, parsed as Diagnosis, is handed to the
                    // stat reporter.
                    StatReporter.getInstance().setDiagnosis(diagnosis);
                }

                @Override
                public void onError(Throwable e) {
                    // Resetting to 0 lets the next refresh retry this load without waiting 10
                    // seconds; the two blocks below do the same for their own timestamps.
                    lastDiagnosisTime = 0;
                }
            });
        }

        if (System.currentTimeMillis() - lastAppConfigTime > MIN_INTERVAL) {
            lastAppConfigTime = System.currentTimeMillis();
            AppConfigManager.load(new ConfigLoadListener() {
                @Override
                public Context getContext() {
                    return BaseApplication.getAppContext();
                }

                @Override
                public void onSuccess(boolean fromNetwork) {

                }

                @Override
                public void onError(Throwable e) {
                    lastAppConfigTime = 0;
                }
            });
        }

        //[灰度策略]
        if (System.currentTimeMillis() - lastGrayConfigTime > MIN_INTERVAL) {
            lastGrayConfigTime = System.currentTimeMillis();
            GrayConfigManager.load(new ConfigLoadListener() {
                @Override
                public Context getContext() {
                    return BaseApplication.getAppContext();
                }

                @Override
                public void onSuccess(boolean fromNetwork) {

                }

                @Override
                public void onError(Throwable e) {
                    lastGrayConfigTime = 0;
                }
            });
        }
    }

}
