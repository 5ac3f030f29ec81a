/*
 * Receives the activity result code and the chosen file's Uri once choosing a file ends.
 */
package unnamed;

import android.net.Uri;

/**
 * The outcome of FileChooserDelegate.chooseFile: the activity result code and the chosen file,
 * null when nothing was chosen.
 */
public interface FileChooserCallback {
    void onResult(int resultCode, Uri uri);
}
