/*
 * Returns the cache path of the share logo, copying the logo from the app's assets the first time
 * the file is missing. The name is appended directly, so getCachePath must end with a separator.
 * If the copy fails, the error is printed and the path is still returned.
 */
package unnamed;

import android.content.res.AssetManager;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;
import java.io.IOException;

public class ShareLogoHelper {

    public static String getShareLogoPath() {
        String shareLogoPath = AppConfig2.getInstance().getCachePath() + "share_logo_240.png";
        File f = new File(shareLogoPath);
        if (!f.exists()) {
            AssetManager assetManager = BaseApplication.getAppContext().getAssets();
            try {
                FileUtil.copy(assetManager.open("share_logo_240.png"), f);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return shareLogoPath;
    }
}
