package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.izuiyou.common.base.BaseApplication;

/**
 * The signed-in member's account, the app's preferences and its data folders.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private final Account account = new Account();

    public static AccountManager getInstance() {
        return instance;
    }

    public static Account getAccount() {
        return instance.account;
    }

    public static SharedPreferences getPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public static ThreadManager getThreadManager() {
        return ThreadManager.getInstance();
    }

    /**
     * Who the performance monitor reports for: this device, the signed-in member and the channel.
     */
    public static ApmReporter.Config getApmConfig() {
        return new ApmReporter.Config(DeviceIdManager.getInstance().getDeviceId2(),
                getAccount().getMid(), ChannelProvider.getInstance().getChannel());
    }

    public long getUserId() {
        return account.getMid();
    }

    /**
     * The app's private data folder, with a trailing separator.
     */
    public String getDataPath() {
        return BaseApplication.getAppContext().getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The app's cache folder, with a trailing separator.
     */
    public String getCachePath() {
        return BaseApplication.getAppContext().getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * The member the app acts as, kept in the preferences.
     */
    public static class Account {

        public long getMid() {
            return getPreferences().getLong("account_mid", 0);
        }
    }
}
