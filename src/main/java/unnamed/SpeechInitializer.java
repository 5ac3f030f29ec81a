/*
 * In the main process, starts speech setup on a background executor, then starts APM reporting and
 * runs FastInit. The background task first initializes HttpDns when app config enables it, then
 * the speech utility and helper. An exception at any step is printed and stops only the rest of
 * that task.
 */
package unnamed;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;
import com.izuiyou.common.base.BaseApplication;

/**
 * 语音SDK初始化,APM初始化
 */
public class SpeechInitializer {

    public static void init2(final Application application, boolean isMainProcess) {
        if (!isMainProcess) return;
        initSpeechAsync(application);

        // An APM failure is printed and does not stop FastInit.
        try {
            ApmReporter.start(AccountManager.getApmConfig());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FastInit.run();
    }

    private static void initSpeechAsync(final Application application) {
        AccountManager.getThreadManager().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initCloudAsync();
                    SpeechUtility.createUtility(application, "appid=YOUR_APP_ID");
                    SpeechHelper.init(application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void initCloudAsync() {
        //init HttpDns
        if (AppConfigManager.getInstance().isHttpDnsEnabled()) {
            HttpDnsManager.getInstance().init(BaseApplication.getAppContext());
        }
    }

}
