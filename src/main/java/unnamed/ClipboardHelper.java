/*
 * Copies plain text to the system clipboard through the app context.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.izuiyou.common.base.BaseApplication;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardHelper {

    public static void copy(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null; the copy is then skipped without notice.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
