package cn.galbelor.zyspeed.ui.base;

import android.content.Intent;

import cn.galbelor.zyspeed.ui.home.MainActivity;

import unnamed.BaseActivity;
import unnamed.SplashStartupChecker;

/**
 * The launcher: runs the startup checks, then opens the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void initData() {
        SplashStartupChecker.checkStartup(this, new SplashStartupChecker.StartupCallback() {
            @Override
            public void onResult(boolean success) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onStorageInsufficient() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }
}
