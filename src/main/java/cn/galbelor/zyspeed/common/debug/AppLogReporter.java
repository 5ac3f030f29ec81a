package cn.galbelor.zyspeed.common.debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.SocialLogger;
import unnamed.StorageManager;

/**
 * Runtime events worth keeping: written to the app's log under the event's tag, and appended to
 * the app's log file (app.log in the "log" folder), which the advanced settings export.
 */
public class AppLogReporter {

    public static void reportAppRuntimeLog(String tag, String message) {
        SocialLogger.log(tag, message);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        synchronized (AppLogReporter.class) {
            File file = new File(StorageManager.getInstance().getDirectory("log"), "app.log");
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(time + " " + tag + ": " + message + "\n");
            } catch (IOException e) {
                SocialLogger.w("AppLogReporter", e);
            }
        }
    }
}
