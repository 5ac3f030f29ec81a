/*
 * Public entry points that turn button clicks, view events and page visits into stat events. Each
 * one resolves an optional StatRecorder from a context, fragment or page, then calls
 * dispatchEvent. dispatchEvent applies the page observer filter on the calling thread and posts
 * the rest to the analytic runner's handler. There the event is timestamped, given a log id and
 * ids, checked when logging is on, serialized to JSON and stored in AnalyticCache under its log
 * id. Finally a delayed flush is scheduled.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.izuiyou.common.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EventTracker {

    private static final String TAG = "Stat-Analytic";

    /**
     * 用户点击事件
     *
     * @param from       源页面
     * @param buttonName 点击的按钮名
     */
    public static void trackButtonClick(View view, String from, String buttonName) {
        trackContextButtonClick(view.getContext(), from, buttonName);
    }

    public static void trackContextButtonClick(Context context, String from, String buttonName) {
        StatRecorder recorder = null;

        // Only a context that implements StatPage supplies a recorder; any other context
        // dispatches with a null recorder.
        if (context instanceof StatPage) {
            recorder = ((StatPage) context).getStatRecorder();
        }

        // Button clicks are recorded as action click with object type btn, and the button name
        // goes into params under btn.
        Map<String, Object> params = new HashMap<>();
        params.put("btn", buttonName);
        dispatchEvent(recorder, "click", "btn", from, params);
    }

    /**
     * 用户访问事件（更具体的行为）
     *
     * @param action          需要分析的用户行为
     * @param objectType      动作对象的类型
     * @param from            源页面
     * @param params          参数
     */
    public static void trackViewEvent(View view, String action, String objectType, String from, Map<String, Object> params) {
        trackContextEvent(view.getContext(), action, objectType, from, params);
    }

    public static void trackContextEvent(Context view, String action, String objectType, String from, Map<String, Object> params) {
        StatRecorder recorder = null;

        if (view instanceof StatPage) {
            recorder = ((StatPage) view).getStatRecorder();
        }

        dispatchEvent(recorder, action, objectType, from, params);
    }

    public static void trackFragmentEvent(Fragment fragment, String action, String objectType, String from, Map<String, Object> params) {
        StatRecorder recorder = null;

        if (fragment instanceof StatPage) {
            recorder = ((StatPage) fragment).getStatRecorder();
        }

        dispatchEvent(recorder, action, objectType, from, params);
    }

    public static void trackPage(StatRecorder recorder) {
        // Needs a non-null recorder, whose PageEvent supplies action, type, source and params.
        PageEvent pageState = recorder.getPageEvent();
        dispatchEvent(recorder, pageState.getAction(), pageState.getObjectType(),
                pageState.getSrc(), pageState.getParams());
    }

    public static void dispatchEvent(StatRecorder recorder, String action, String objectType, String src, Map<String, Object> params) {
        final StatEvent event = new StatEvent();
        event.action = action;
        event.objectType = objectType;
        event.src = src;
        // The caller's map is used as is, so the background task's later writes of st and log_id
        // land in that same map.
        event.params = params == null ? new HashMap<String, Object>() : params;

        // The observer can reject an action and type pair before the thread hop; with no observer
        // set, every event goes through.
        if (StatManager.getPageObserver() != null) {
            if (!StatManager.getPageObserver().accept(action, objectType)) {
                return;
            }
        }

        AnalyticRunner.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    // A caller-supplied Long st is kept; a missing value, or one of any other type
                    // such as Integer, is replaced by the current time in milliseconds.
                    if (!(event.params.get("st") instanceof Long)) {
                        event.params.put("st", System.currentTimeMillis());
                    }

                    // 如果有log_id则使用
                    if (event.params.get("log_id") instanceof String) {
                        event.logId = (String) event.params.get("log_id");
                    } else {
                        event.logId = AppConfig.getInstance().generateLogId();
                    }

                    EventIdFiller.fillEventIds(event);

                    if (StatManager.isLogEnabled()) {
                        if (StatManager.isTraceEnabled()) {
                            DebugLog.trace(TAG, Thread.currentThread().getName() + " stat:" + event.toJson());
                        }

                        // In log mode a full cache only shows a toast here; the size check further
                        // down still drops the event.
                        if (AnalyticCache.size() > AnalyticCache.getMaxCacheSize()) {
                            Toast.makeText(BaseApplication.getAppContext(), "AnalyticCache is full!!! MAX_CACHE_EVENTS_SIZE:" + AnalyticCache.getMaxCacheSize(), Toast.LENGTH_LONG).show();
                        }

                        try {
                            // Checks run only when logging is on. A failing check is logged and
                            // shown as a toast, but the event is still cached.
                            EventDispatcher.processEvent(recorder, action, objectType, src, event);
                        } catch (Exception e) {
                            DebugLog.error(TAG, e);
                            Toast.makeText(BaseApplication.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (AnalyticCache.size() > AnalyticCache.getMaxCacheSize()) {
                        SocialLogger.w(TAG, "AnalyticCache is full!!! MAX_CACHE_EVENTS_SIZE:" + AnalyticCache.getMaxCacheSize());
                        return;
                    }

                    JSONObject statData = new JSONObject();

                    statData.put("action", event.action);
                    statData.put("otype", event.objectType);

                    if (!TextUtils.isEmpty(event.src)) {
                        statData.put("src", event.src);
                    }

                    // id starts at -1, so an id of 0 is written while an unset id is left out;
                    // objectId defaults to 0 and is written only when positive.
                    if (event.id >= 0) {
                        statData.put("id", event.id);
                    }

                    if (event.objectId > 0) {
                        statData.put("oid", event.objectId);
                    }

                    // data is built from params, then log_id is set to the resolved id, so the
                    // stored data always matches the cache key.
                    JSONObject data = new JSONObject(event.params);

                    data.put("log_id", event.logId);

                    statData.put("data", data);

                    AnalyticCache.put(event.logId, statData.toString());
                    AnalyticRunner.getInstance().scheduleFlush(AnalyticRunner.flushDelayMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                    SocialLogger.w(TAG, e);
                }
            }
        });
    }

}
