/*
 * Turns a local file path into a content Uri from the app's FileProvider and asks the system to
 * view it, with a MIME type guessed from the extension.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a downloaded file in an app that shows its kind, through the app's file provider.
 */
public class FileOpener {
    private static final String AUTHORITY = "cn.galbelor.zyspeed.fileprovider";

    public static void open(Activity activity, String path) {
        // A null activity, an empty path, or a path that is not an existing regular file returns
        // without doing anything.
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return;
        }
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(path));
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(type) ? "*/*" : type);
        // Lets the receiving app read the content Uri without holding storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, a toast says nothing can open the file.
            ToastUtil.show("没有可以打开的应用");
        }
    }
}
