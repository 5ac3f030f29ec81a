/*
 * A singleton hub that hands out the account, the shared preferences file "common", paths under
 * the app's files and cache folders, and several other singletons. Account keeps no fields of its
 * own for member data; each getter reads the preferences again, so it always sees the latest
 * stored value. Paths and preferences come from BaseApplication's context, so they need the
 * application to have been created first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galbelor.zyspeed.networking.data.MemberInfo;

import com.izuiyou.common.base.BaseApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The signed-in member's account, the app's preferences and its data folders.
 */
public class AccountManager {
    /**
     * Created before the static fields below, and Account is built with it, so getAccount and
     * getCurrentUser return one shared Account.
     */
    private static final AccountManager instance = new AccountManager();
    private final Account account = new Account();

    public static AccountManager getInstance() {
        return instance;
    }

    public static Account getAccount() {
        return instance.account;
    }

    private static final CommentSender commentSender = new CommentSender();

    /**
     * Sends the member's comments.
     */
    public static CommentSender getCommentSender() {
        return commentSender;
    }

    public static SharedPreferences getPreferences() {
        // Looked up on every call rather than cached; the store is private to the app.
        return BaseApplication.getAppContext().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public static ThreadManager getThreadManager() {
        return ThreadManager.getInstance();
    }

    /**
     * Tells the app's own files by their folder: those it made (a dubbed video) are under the
     * data folder, those it cached under the cache folder.
     */
    public static class PathConfig {
        public String getPathTag() {
            // Delegates to the singleton, so the tags are the same strings that getDataPath and
            // getCachePath return.
            return instance.getDataPath();
        }

        public String getCachePathTag() {
            return instance.getCachePath();
        }
    }

    private static final PathConfig pathConfig = new PathConfig();

    public static PathConfig getPathConfig() {
        return pathConfig;
    }

    /**
     * The app's storage folders.
     */
    public static StorageManager getStorage() {
        return StorageManager.getInstance();
    }

    /**
     * Where background work (image file caching) runs.
     */
    public Executor getExecutor() {
        return ThreadManager.getInstance().getBackgroundExecutor();
    }

    /**
     * Who the performance monitor reports for: this device, the signed-in member and the channel.
     */
    public static ApmReporter.Config getApmConfig() {
        // Builds a new config on each call from the current member id, so it follows sign-in
        // changes.
        return new ApmReporter.Config(DeviceIdManager.getInstance().getDeviceId2(),
                getAccount().getMid(), ChannelProvider.getInstance().getChannel());
    }

    public static Account getCurrentUser() {
        return instance.account;
    }

    public long getUserId() {
        return account.getMid();
    }

    public long getMemberId() {
        return account.getMid();
    }

    public String getToken() {
        return account.getToken();
    }

    /**
     * A guest (member id 0) is not logged in.
     */
    public boolean isLoggedIn() {
        // Reads the preferences, so it becomes true as soon as a non-zero account_mid is stored.
        return account.getMid() != 0;
    }

    /**
     * Where per-member caches are kept: the data folder.
     */
    public String getStoragePath() {
        return getDataPath();
    }

    /**
     * The app's private data folder, with a trailing separator.
     */
    public String getDataPath() {
        // The trailing "/" lets callers append a name directly, as getUploadDir does with
        // "upload/".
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
        /**
         * Copy-on-write so a listener may register while flushSession is iterating.
         */
        private final List<AppLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

        /**
         * Told when the account's data should be synced with the server.
         */
        public interface AppLifecycleListener {
            void onSyncRequested();
        }

        public void addLifecycleListener(AppLifecycleListener listener) {
            lifecycleListeners.add(listener);
        }

        /**
         * Ends the app session: the listeners sync the account's data, and the session's
         * statistics are sent.
         */
        public void flushSession() {
            // Listeners run in registration order, all before the stat flush.
            for (AppLifecycleListener listener : lifecycleListeners) {
                listener.onSyncRequested();
            }
            StatReporter.getInstance().flush();
        }

        public long getMid() {
            // 0 when nothing is stored, which isLoggedIn treats as a guest.
            return getPreferences().getLong("account_mid", 0);
        }

        public long getUserId() {
            return getMid();
        }

        /**
         * The session token of the signed-in member, kept in the preferences; empty for a guest.
         */
        public String getToken() {
            return getPreferences().getString("account_token", "");
        }

        /**
         * Changes when the feeds must start over (kept with the account); the stored feed offsets
         * belong to one value of it.
         */
        public long getRefreshId() {
            // 0 until a refresh id is stored.
            return getPreferences().getLong("account_refresh_id", 0);
        }

        /**
         * The member's own profile as far as the account keeps it: id and gender (0 unknown).
         */
        public MemberInfo getMemberInfo() {
            MemberInfo info = new MemberInfo();
            info.id = getMid();
            // Only id and gender are filled; other MemberInfo fields stay at their defaults.
            info.gender = getPreferences().getInt("account_gender", 0);
            return info;
        }
    }

    /**
     * The folder the app writes its own media to before uploading them, with a trailing separator.
     */
    public String getUploadDir() {
        // Worked: with a files folder path ending in files/, this gives files/upload/. The folder
        // is not created here.
        return getDataPath() + "upload/";
    }
}
