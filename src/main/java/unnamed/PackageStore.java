/*
 * Compares the given package name with the one the app runs under. A mismatch is logged as a
 * warning, and nothing else changes.
 */
package unnamed;

import com.izuiyou.common.base.BaseApplication;

/**
 * The package the app's stored data belongs to. init names it; a build running under another
 * package name is logged, as its data lives apart from the named package's.
 */
public class PackageStore {
    public static void init(String packageName) {
        String running = BaseApplication.getAppContext().getPackageName();
        if (!packageName.equals(running)) {
            SocialLogger.w("PackageStore", "running as " + running + ", data belongs to " + packageName);
        }
    }
}
