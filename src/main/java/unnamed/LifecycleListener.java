/*
 * Callbacks for activity resume and pause, duration reporting and foreground changes, plus access
 * to the current page's information.
 */
package unnamed;

import android.app.Activity;

public interface LifecycleListener {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void reportDuration(Activity activity);

    void onForeground(boolean isForeground);

    PageInfo getPageInfo();

}
