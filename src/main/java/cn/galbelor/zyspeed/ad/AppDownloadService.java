/*
 * Takes one action per start request from a download notification, then asks to be stopped. It is
 * not bindable and is not restarted if the system kills it.
 */
package cn.galbelor.zyspeed.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import unnamed.ApkDownloadManager;
import unnamed.ApkScanner;

/**
 * Acts on an app download from its notification (AppDownloadNotifier). Extras: "id", the
 * download's id, and "action": 1 continue, 2 pause, 3 install the app when its file is whole or
 * else download it again, 4 the notification was removed: pause.
 */
public class AppDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The id is read as a long and narrowed to an int; a missing id gives 0.
            int id = (int) intent.getLongExtra("id", 0);
            switch (intent.getIntExtra("action", 0)) {
                case 1:
                    ApkDownloadManager.resume(id);
                    break;
                case 2:
                case 4:
                    ApkDownloadManager.pause(id);
                    break;
                case 3:
                    String path = ApkDownloadManager.pathOf(id);
                    // No path, or a path that is not an existing file, means there is nothing to
                    // install, so the download is resumed.
                    if (path != null && new File(path).isFile()) {
                        ApkScanner.installApk(path);
                    } else {
                        ApkDownloadManager.resume(id);
                    }
                    break;
                default:
                    break;
            }
        }
        // stopSelf with startId stops the service only if no newer start request has arrived
        // since.
        stopSelf(startId);
        // A killed service is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
