/*
 * Looks up the system NotificationManager on each call and does nothing when it is unavailable. On
 * Android O and later, it makes sure the notification's channel exists before posting.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;

/**
 * Posts the app's notifications, creating each one's channel (named as its id) the first time.
 */
public class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void show(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) BaseApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = notification.getChannelId();
            // An existing channel is left as it is; a notification without a channel id is posted
            // without creating one.
            if (!TextUtils.isEmpty(channel) && manager.getNotificationChannel(channel) == null) {
                // Both the channel's id and its visible name are the id, at low importance.
                manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
            }
        }
        manager.notify(id, notification);
    }

    public void cancel(int id) {
        NotificationManager manager = (NotificationManager) BaseApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
