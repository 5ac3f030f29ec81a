/*
 * Tracks launch mode and foreground/background transitions on a process-wide singleton. init, in
 * the main process only, records whether the account mid is 0, registers for sync callbacks and
 * calls checkVersion. checkVersion compares the stored version name with the installed one to pick
 * a launch mode. onBackground sets the started flag to true and onForeground sets it to false, and
 * each calls flushSession only while it is false. onForeground also uses the launch mode to set
 * the wallet red-dot flag.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.receiver.NetworkMonitor;

import unnamed.AccountManager.Account;

/**
 * App 生命周期追踪器
 */
public class AppLaunchTracker implements Account.AppLifecycleListener {
    private boolean started;
    private boolean isFirstLaunch;
    /**
     * Launch mode is 1 or 2 on the first recorded launch (chosen by isFreshInstall), 2 after a
     * version change and 3 when the version is unchanged; onTerminate resets it to 3.
     */
    private int launchMode = 3;
    /**
     * Guards checkVersion so the stored version is compared at most once per instance.
     */
    private boolean initialized = false;
    private static AppLaunchTracker instance;

    /**
     * Lazily creates the single instance, locking only while it is still null.
     */
    public static AppLaunchTracker getInstance() {
        if (instance == null) {
            synchronized (AppLaunchTracker.class) {
                if (instance == null) {
                    instance = new AppLaunchTracker();
                }
            }
        }
        return instance;
    }

    private AppLaunchTracker() {
    }

    /**
     * isFirstLaunch becomes true when the account mid is 0.
     */
    public void init(Application application, boolean isMainProcess) {
        if (!isMainProcess) return;
        //init app first launch state
        isFirstLaunch = AccountManager.getAccount().getMid() == 0;
        //init lifecycle listener
        AccountManager.getAccount().addLifecycleListener(this);
        //init app lifecycle tracker
        checkVersion(application);
    }

    @Override
    public void onSyncRequested() {
        //sync card
        CardManager.getInstance().sync();
        //sync topic
        TopicManager.sync();
    }

    public boolean isFirstLaunchState() {
        return isFirstLaunch;
    }

    private void flushSession() {
        AccountManager.getAccount().flushSession();
    }

    /**
     * started is set to true even when flushSession throws, because the assignment sits after the
     * try block.
     */
    public void onBackground() {
        try {
            if (!started) {
                flushSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        started = true;
    }

    /**
     * A foreground call while started is false (the first call, or two foreground calls in a row)
     * flushes the session; after a background call it does not. refresh(2) goes through
     * AppInitializer's 10-second gate, so quick toggling does not reload the configs.
     */
    public void onForeground() {
        try {
            if (!started) {
                flushSession();
            }

            //[刷新卡片]
            CardManager.getInstance().refresh();
            //[刷新配置]
            AppInitializer.refresh(2);
            NetworkMonitor.refreshNetworkState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        started = false;
        // Runs on every foreground while the launch mode is 1 or 2, so the red-dot flag is written
        // again each time until onTerminate resets the mode.
        if (hasLaunchModeChanged()) {
            //安装或升级后，显示钱包红点
            AccountManager.getPreferences().edit().putBoolean("key_show_wallet_red_dot", true).apply();
        }
    }

    /**
     * Returns true when the package's first install time differs from its last update time, and
     * false if the package info cannot be read.
     */
    public boolean isFreshInstall() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApplication.getAppContext().getPackageManager().getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return packageInfo.firstInstallTime != packageInfo.lastUpdateTime;
        }
        return false;
    }

    /**
     * Flushes both loggers before releasing ConfigManager2, then resets the launch mode to 3.
     */
    public void onTerminate() {
        //提交日志
        SocialLogger.flush();
        StatReporter.getInstance().flush();
        ConfigManager2.release();
        //clear
        launchMode = 3;
    }

    /**
     * Example: stored "" with isFreshInstall false gives mode 1 and stores the current version;
     * stored "A" with current "B" gives mode 2 and stores "B"; stored equal to current gives 3 and
     * writes nothing.
     */
    public void checkVersion(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        SharedPreferences sp = AccountManager.getPreferences();
        String lastVersion = sp.getString("key_last_version", "");
        String currentVersion = getVersionName(application);
        if (TextUtils.isEmpty(lastVersion)) {
            if (isFreshInstall()) {
                launchMode = 2;
            } else {
                launchMode = 1;
            }
            sp.edit().putString("key_last_version", currentVersion).apply();
        } else if (!currentVersion.equals(lastVersion)) {
            launchMode = 2;
            sp.edit().putString("key_last_version", currentVersion).apply();
        } else {
            launchMode = 3;
        }
    }

    public boolean hasLaunchModeChanged() {
        return launchMode != 3;
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public static String getVersionName(Application application) {
        String versionName = "";
        try {
            versionName = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
