/*
 * initData waits for SplashStartupChecker's result, whatever it is, and then shows the splash ad
 * dialog. Only the dialog's dismissal opens MainActivity and finishes this screen, so the launcher
 * does not stay behind the main screen.
 */
package cn.galbelor.zyspeed.ui.base;

import android.content.Intent;

import cn.galbelor.zyspeed.ui.home.MainActivity;

import unnamed.BaseActivity;
import unnamed.SplashAdDialog;
import unnamed.SplashStartupChecker;

/**
 * The launcher: runs the startup checks, shows the splash ad, then opens the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void initData() {
        SplashStartupChecker.checkStartup(this, new SplashStartupChecker.StartupCallback() {
            @Override
            public void onResult(boolean success) {
                // success is never read. The ad is shown, and the main screen opened, even when
                // the startup checks fail.
                SplashAdDialog splashAd = new SplashAdDialog(SplashActivity.this);
                splashAd.setOnDismissListener(new SplashAdDialog.OnSplashDismissListener() {
                    @Override
                    public void onSplashDismissed(SplashAdDialog dialog) {
                        // The splash ends with no ad at once; its timer may end it again after a
                        // tap or a skip.
                        if (!isFinishing()) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                });
                splashAd.show();
            }

            // Low-storage and progress reports are ignored. Only onResult moves the launch on.
            @Override
            public void onStorageInsufficient() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }
}
