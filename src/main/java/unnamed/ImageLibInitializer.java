/*
 * Sets up skin support in the main process: it registers view inflaters in the listed order, loads
 * the current skin with status bar and window background skinning off, sets the text cursor
 * drawable and sends skin errors to the runtime log.
 */
package unnamed;

import android.app.Application;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

/**
 * 图片库初始化
 */
public class ImageLibInitializer {

    public static void init(Application application, boolean isMainProcess) {
        if (!isMainProcess) return;
        // Inflaters register in the order listed. Status bar and window background skinning are
        // both turned off.
        SkinCompatManager.withoutActivity(application)
                .addInflater(new SkinAppCompatViewInflater())
                .addInflater(new SkinMaterialViewInflater())
                .addInflater(new SkinConstraintViewInflater())
                .addInflater(new SkinCardViewInflater())
                .addInflater(new BaseLoaderPlugin())
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(false)
                .loadSkin();
        ViewStyler.setCursorDrawable(R.drawable.text_cursor_drawable);

        //注册异常回调
        SkinCompatManager.getInstance().setErrorListener(new SkinCompatManager.SkinErrorListener() {

            @Override
            public void onError(Throwable e, String tag, String message) {
                // Only the tag and message are logged; the throwable itself is not reported.
                AppLogReporter.reportAppRuntimeLog(tag, message);
            }

        });
    }

}
