/*
 * Gives static access to the Application: the one set by the app, or else one fetched through
 * ActivityThread by reflection.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public class AppContext {
    public static Application application;

    /**
     * When nothing was set, asks ActivityThread.currentApplication by reflection; any failure
     * leaves the field null.
     */
    public static Application getApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getDeclaredMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                // ignore
            }
        }
        return application;
    }

    /**
     * Throws NullPointerException when getApplication yields null.
     */
    public static Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * Null is ignored, so this method cannot clear an application already set.
     */
    public static void setApplication(Application application) {
        if (application != null) {
            AppContext.application = application;
        }
    }
}
