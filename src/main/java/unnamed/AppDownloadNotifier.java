/*
 * Listens to the TT SDK's global app download events, showing a toast and one ongoing progress
 * notification per download. Every event except install calls updateNotification with a status
 * code. That method rewrites the one shared builder (title, progress, text) and attaches
 * PendingIntents that carry an "action" and the download id to AppDownloadService. It then shows
 * the notification under the download id, so later events replace the same notification.
 * downloadingIds is static, so the "started" toast appears once per id across all instances while
 * the process lives.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ad.AppDownloadService;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.izuiyou.common.base.BaseApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppDownloadNotifier implements TTGlobalAppDownloadListener {

    /**
     * Reused for every download and every event, so builder fields that updateNotification does
     * not set carry over from the previous call, even from a different download.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Wrapped by Collections.synchronizedSet, so each single contains or add call is atomic across
     * threads.
     */
    private static Set<Long> downloadingIds = Collections.synchronizedSet(new HashSet<Long>());

    public AppDownloadNotifier() {
        Context context = BaseApplication.getAppContext();
        // Minimum priority, no sound, alert only once and ongoing, so the notification stays until
        // it is removed from code.
        notificationBuilder = new NotificationCompat.Builder(context, "下载");
        notificationBuilder
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.mipush_small_notification);
    }

    @Override
    public void onDownloadActive(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(1, ttAppDownloadInfo);
        DebugLog.info("TT_DOWNLOAD", "下载中-" + ttAppDownloadInfo.getAppName() + "---" + getProgressPercent(ttAppDownloadInfo) + "%");

        // The first active event for an id shows the toast. It is posted to the main looper so
        // that it runs on the UI thread, whichever thread delivers the callback.
        if (!downloadingIds.contains(ttAppDownloadInfo.getId())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("应用已开始下载");
                }
            });
            downloadingIds.add(ttAppDownloadInfo.getId());
        }
    }

    @Override
    public void onDownloadPaused(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(2, ttAppDownloadInfo);
        DebugLog.info("TT_DOWNLOAD", "暂停-" + ttAppDownloadInfo.getAppName() + "---" + getProgressPercent(ttAppDownloadInfo) + "%");
    }

    @Override
    public void onDownloadFinished(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(3, ttAppDownloadInfo);
        DebugLog.info("TT_DOWNLOAD", "下载完成-" + ttAppDownloadInfo.getAppName() + "---" + getProgressPercent(ttAppDownloadInfo) + "%  file: " + ttAppDownloadInfo.getFileName());
    }

    @Override
    public void onInstalled(String pkgName, String appName, long id, int internalStatusKey) {
        DebugLog.info("TT_DOWNLOAD", "安装完成-pkgName: " + pkgName);
    }

    @Override
    public void onDownloadFailed(TTAppDownloadInfo ttAppDownloadInfo) {
        // A failure uses status 5, which updateNotification handles as the retry case.
        updateNotification(5, ttAppDownloadInfo);
    }


    /**
     * Returns the whole percent of bytes done, truncated: 512 of 2048 gives 0.25, then 25. The
     * division is on doubles, so 0 of 0 gives NaN, which casts to 0; a negative result is clamped
     * to 0. The catch covers exceptions thrown by the info getters.
     */
    private int getProgressPercent(TTAppDownloadInfo info) {
        if (info == null) {
            return 0;
        }
        double percent = 0;
        try {
            double currBytes = info.getCurrBytes();
            double totalBytes = info.getTotalBytes();
            percent = currBytes / totalBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int currBytesPercent = (int) (percent * 100);
        if (currBytesPercent < 0) {
            currBytesPercent = 0;
        }
        return currBytesPercent;
    }

    // downloadStatus: 1 downloading, 2 paused, 3 finished, 5 retry
    private void updateNotification(int downloadStatus,TTAppDownloadInfo ttAppDownloadInfo) {
        if (ttAppDownloadInfo == null) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        notificationBuilder.setContentTitle(ttAppDownloadInfo.getAppName());

        // tag and clickIntentAction become "action" extras for AppDownloadService. A status other
        // than 1, 2, 3 or 5 keeps these defaults and leaves the progress and text from the
        // previous call.
        int tag = 1;
        int clickIntentAction = 4;

        switch (downloadStatus) {
            case 1:
                notificationBuilder.setProgress((int) ttAppDownloadInfo.getTotalBytes(), (int) ttAppDownloadInfo.getCurrBytes(), false);
                notificationBuilder.setContentText("暂停");
                clickIntentAction = 4;
                tag = 2;
                break;
            case 2:
                notificationBuilder.setProgress((int) ttAppDownloadInfo.getTotalBytes(), (int) ttAppDownloadInfo.getCurrBytes(), false);
                notificationBuilder.setContentText("继续");
                clickIntentAction = 4;
                tag = 1;
                break;
            case 5:
                notificationBuilder.setProgress((int) ttAppDownloadInfo.getTotalBytes(), (int) ttAppDownloadInfo.getCurrBytes(), false);
                notificationBuilder.setContentText("重新下载");
                clickIntentAction = 3;
                tag = 3;
                break;
            case 3:
                // A finished download shows a full bar, with max 1 and progress 1.
                notificationBuilder.setProgress(1, 1, false);
                notificationBuilder.setContentText("点击安装");
                clickIntentAction = 3;
                tag = 3;
                break;
        }

        // 删除 intent
        Intent deleteIntent = new Intent(context, AppDownloadService.class);
        deleteIntent.putExtra("action", 4);
        deleteIntent.putExtra("id", ttAppDownloadInfo.getId());
        notificationBuilder.setDeleteIntent(PendingIntent.getService(context, (int)SystemClock.uptimeMillis(), deleteIntent, 0));

        Intent contentIntent = new Intent(context, AppDownloadService.class);
        contentIntent.putExtra("action", clickIntentAction);
        contentIntent.putExtra("id", ttAppDownloadInfo.getId());
        contentIntent.putExtra("internalStatusKey", ttAppDownloadInfo.getInternalStatusKey());
        notificationBuilder.setContentIntent(PendingIntent.getService(context, (int) SystemClock.uptimeMillis(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent retryIntent = new Intent(context, AppDownloadService.class);
        retryIntent.putExtra("action", tag);
        retryIntent.putExtra("id", ttAppDownloadInfo.getId());
        retryIntent.putExtra("internalStatusKey", ttAppDownloadInfo.getInternalStatusKey());
        // The request code is the download id with FLAG_UPDATE_CURRENT, so each update replaces
        // the extras of that download's PendingIntent. This is the content intent the builder
        // holds when build runs, and the notification is then shown under the download id cast to
        // int.
        notificationBuilder.setContentIntent(PendingIntent.getService(context, (int) ttAppDownloadInfo.getId(), retryIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setSound(null);
        // 发送通知
        NotificationHelper.getInstance().show((int) ttAppDownloadInfo.getId(), notificationBuilder.build());
    }
}
