/*
 * Static hub for analytics state: log and flag settings, one session StatRecorder, the upload
 * delegate, the page observer and a retry counter. init sets up the recorder, optional activity
 * lifecycle callbacks and the Umeng agent. uploadEvents passes batches to the delegate; after a
 * failure it reschedules flushes with a delay that grows linearly with consecutive failures. The
 * fragment hooks only log, and only in verbose mode.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public final class StatManager {
    private static int flags;
    private static boolean logEnabled;

    private static UploadDelegate uploader;

    @SuppressLint("StaticFieldLeak")
    private static StatRecorder sessionRecorder;

    private static int retryCount;
    private static StatFilter pageObserver;

    static void applyFlags(boolean logEnabled, int flags) {
        StatManager.logEnabled = logEnabled;
        StatManager.flags = flags;
    }

    static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isTraceEnabled() {
        // Tests the 0x1 bit, which start sets by passing 257.
        return (flags & 1) > 0;
    }

    static boolean isVerbose() {
        return (flags & 0x10) > 0;
    }

    static void init(Application application, String channel, boolean enableDebug, String umengKey, boolean lifecycleTracking, String sessionTag) {
        // The recorder is created once and kept across later init calls, so a second init with
        // another application still uses the first recorder.
        if (sessionRecorder == null) {
            sessionRecorder = new StatRecorder(application);
        }

        if (lifecycleTracking) {
            registerLifecycleCallbacks(application, sessionTag);
        }

        // Any Umeng setup failure, Errors included, is caught and only logged, so analytics keeps
        // running without it. A missing key is fatal only in debug mode.
        if (!TextUtils.isEmpty(umengKey)) {
            try {
                UmengSetup.setLogEnabled(enableDebug);
                UmengSetup.init(application, umengKey, channel, 1, null);
                MobclickAgent.a(MobclickAgent.PageMode.LEGACY_MANUAL);
                UmengSetup.setFeatureEnabled(true);

                if(enableDebug){
                    MobclickAgent.gh(false);
                }else{
                    MobclickAgent.gh(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                SocialLogger.w("Stat-Manager", e);
            }
        } else {
            if (enableDebug) {
                throw new IllegalArgumentException("unknown umeng key");
            } else {
                SocialLogger.w("Stat-Manager", "UMeng doesn't work");
            }

        }
    }

    private static void registerLifecycleCallbacks(Application application, String sessionTag) {
        // 生命周期
        LifecycleListener listener = new LifecycleListener() {

            @Override
            public PageInfo getPageInfo() {
                // The listener reads the static uploader each time it is called, so if no uploader
                // is set, getPageInfo and onForeground throw NullPointerException.
                return uploader.getPageInfo();
            }

            @Override
            public void onForeground(boolean isForeground) {
                uploader.onForeground(isForeground);
                // Every foreground change also forces an immediate flush of cached events.
                AnalyticRunner.getInstance().flush();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MobclickAgent.onPause(activity);
            }

            @Override
            public void reportDuration(Activity activity) {
                // Duration is only logged, in verbose mode and for StatPage activities; nothing is
                // sent anywhere from here.
                if (activity instanceof StatPage) {
                    StatRecorder recorder = ((StatPage) activity).getStatRecorder();

                    if (isVerbose()) {
                        DebugLog.i("Stat-Manager", activity.getClass().getSimpleName() + " duration:" + recorder.getDuration() + "ms");
                    }
                }
            }
        };

        // All activity callbacks share the single sessionRecorder created in init.
        application.registerActivityLifecycleCallbacks(new ActivityStatCallbacks(listener, sessionTag, sessionRecorder));
    }

    static void setUploader(UploadDelegate uploader) {
        StatManager.uploader = uploader;
    }

    public static void uploadEvents(JSONObject eventsData, final UploadCallback callback) {
        // With no uploader the batch is dropped and the callback is never called, so callers must
        // not wait for it.
        if (uploader != null) {
            uploader.upload(eventsData, new UploadCallback() {

                @Override
                public void onSuccess() {
                    // A success resets the counter, so the next failure starts again from a single
                    // delay.
                    retryCount = 0;
                    callback.onSuccess();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    callback.onFailure(throwable);

                    // The caller's onFailure runs first. Then, if the delegate asks for a retry,
                    // the counter grows and a flush is scheduled after delay times count: with a
                    // 1000 ms delay, three failures in a row schedule flushes at 1000, 2000 and
                    // 3000 ms.
                    if (uploader != null && uploader.shouldRetry()) {
                        retryCount += 1;
                        AnalyticRunner.getInstance().scheduleFlush(AnalyticRunner.flushDelayMillis * retryCount);
                    }
                }
            });
        }
    }

    public static String getDeviceId(Context context) {
        return UmengSetup.getDeviceId(context);
    }

    static void setPageObserver(StatFilter observer) {
        pageObserver = observer;
    }

    public static StatFilter getPageObserver() {
        return pageObserver;
    }

    public static void trackFragmentStart(Fragment fragment) {
        if (fragment instanceof StatPage) {
            if (isVerbose()) {
                String name = fragment.getClass().getSimpleName() + "#" + fragment.getTag();
                DebugLog.i("Stat-Manager", name);
            }
        }
    }

    public static void trackFragmentEnd(Fragment fragment) {
        if (fragment instanceof StatPage) {
            StatRecorder recorder = ((StatPage) fragment).getStatRecorder();

            if (isVerbose()) {
                String name = fragment.getClass().getSimpleName() + "#" + fragment.getTag();
                DebugLog.i("Stat-Manager", name + " duration:" + recorder.getDuration() + "ms");
            }
        }
    }
}
