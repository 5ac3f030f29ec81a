package unnamed;

import android.app.Application;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;

/**
 * 图片库初始化
 */
public class ImageLibInitializer {

    public static void init(Application application, boolean isMainProcess) {
        if (!isMainProcess) return;
        // Plugins register in the order listed. Auto-apply and fallback are both turned off.
        ImageLoader.with(application)
                .addComponent(new AppLoaderPlugin())
                .addComponent(new DefaultLoaderPlugin())
                .addComponent(new ExtendedLoaderPlugin())
                .addComponent(new SupportLoaderPlugin())
                .addComponent(new BaseLoaderPlugin())
                .setAutoApplyEnabled(false)
                .setFallbackEnabled(false)
                .start();
        ViewStyler.setCursorDrawable(R.drawable.text_cursor_drawable);

        //注册异常回调
        ImageLoader.getInstance().setErrorListener(new ImageErrorListener() {

            @Override
            public void onError(Throwable e, String tag, String message) {
                AppLogReporter.reportAppRuntimeLog(tag, message);
            }

        });
    }

}
