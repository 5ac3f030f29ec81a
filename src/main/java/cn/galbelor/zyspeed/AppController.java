/*
 * Sets up the application in every process it runs in. It first works out whether the current
 * process is the main one, then builds Fresco's pipeline. Next it runs the initializers in a fixed
 * order, each handed that flag. Last it starts foreground tracking and adds a listener that
 * forwards each foreground or background change to AppLaunchTracker.
 */
package cn.galbelor.zyspeed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.izuiyou.analytics.stat.AppForegroundStateManager;
import com.izuiyou.common.base.BaseApplication;

import unnamed.AdConfigStore;
import unnamed.AppDownloadNotifier;
import unnamed.AppInitializer;
import unnamed.AppLaunchTracker;
import unnamed.DisplayScaler;
import unnamed.ForegroundMonitor;
import unnamed.GlobalEventHandler;
import unnamed.ImageLibInitializer;
import unnamed.NetworkInitializer;
import unnamed.PushInitializer;
import unnamed.RomHookInitializer;
import unnamed.SpeechInitializer;
import unnamed.StorageInitializer;

/**
 * The application: runs the init chain, each part told whether this is the main process.
 */
public class AppController extends BaseApplication {

    @Override
    public void onCreate() {
        // The base application's own setup runs before any of the initializers below are handed
        // this context.
        super.onCreate();
        // Only the process named exactly like the package counts as main: a process named
        // "cn.galbelor.zyspeed:remote" in package "cn.galbelor.zyspeed" gives false.
        boolean isMainProcess = getPackageName().equals(getProcessName(this));
        // Fresco's Java memory and transcoder: none of its native libraries load here.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        // These run one after another in this order in every process; the flag is only passed on,
        // so what a secondary process skips is decided inside each initializer.
        StorageInitializer.init(this, isMainProcess);
        NetworkInitializer.init(this, isMainProcess);
        AppInitializer.init(this, isMainProcess);
        AppLaunchTracker.getInstance().init(this, isMainProcess);
        PushInitializer.init3(this, isMainProcess);
        SpeechInitializer.init2(this, isMainProcess);
        RomHookInitializer.init(this, isMainProcess);
        ImageLibInitializer.init(this, isMainProcess);
        DisplayScaler.init(this, isMainProcess);
        GlobalEventHandler.getInstance().register(this, isMainProcess);
        // Ads: the ad SDKs' context and the app download notification; the splash ad again when
        // the app comes back after a while.
        AdConfigStore.init(this, new AppDownloadNotifier());
        // Unlike the initializers above, these run whatever the process; the state manager is
        // initialized before the listener below is added to it.
        AppForegroundStateManager.getInstance().init(this);
        ForegroundMonitor.getInstance().watchForeground();
        // The lifecycle steps: refresh on coming back, flush the session on leaving.
        AppForegroundStateManager.getInstance().addListener(new AppForegroundStateManager.OnAppForegroundStateChangeListener() {
            @Override
            public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState appState,
                                                   long currentMilliseconds, long intervalMilliseconds) {
                // Any state other than IN_FOREGROUND is treated as going to the background.
                if (appState == AppForegroundStateManager.AppForegroundState.IN_FOREGROUND) {
                    AppLaunchTracker.getInstance().onForeground();
                } else {
                    AppLaunchTracker.getInstance().onBackground();
                }
            }
        });
    }

    /**
     * Finds the current process's name by matching its pid against the running processes.
     */
    private static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Reached when the service or its list is missing or no entry matches the pid; returning
        // the package name then makes onCreate treat the process as the main one.
        return context.getPackageName();
    }
}
