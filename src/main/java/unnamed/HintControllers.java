/*
 * A synchronized static map from each activity to its swipe-back settings. onCreate and getPage
 * make an entry, onPostCreate wraps the content in a SwipeBackLayout and hooks the entry to it,
 * and onDestroy drops the entry.
 */
package unnamed;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one HintController (swipe-back settings) per activity, from onCreate to onDestroy. The
 * activities are held weakly, so one that never reaches onDestroy here is not kept alive.
 */
public class HintControllers {
    private static final Map<Activity, HintController> controllers = new WeakHashMap<>();

    public static synchronized void onCreate(Activity activity) {
        // A second onCreate keeps the existing controller and its settings.
        if (!controllers.containsKey(activity)) {
            controllers.put(activity, new HintController());
        }
    }

    /**
     * The activity's controller; one is created if onCreate has not run for it.
     */
    public static synchronized HintController getPage(Activity activity) {
        HintController controller = controllers.get(activity);
        if (controller == null) {
            controller = new HintController();
            controllers.put(activity, controller);
        }
        return controller;
    }

    /**
     * The activity's controller, or null when it has none (its page is not immersive).
     */
    public static synchronized HintController get(Activity activity) {
        return controllers.get(activity);
    }

    /**
     * Same as getPage, which takes the lock.
     */
    public static HintController with(Activity activity) {
        return getPage(activity);
    }

    /**
     * Wraps the activity's content in a SwipeBackLayout that the activity's settings drive.
     */
    public static void onPostCreate(Activity activity) {
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        layout.attachToActivity(activity);
        // attach pushes any settings made between onCreate and this call to the new layout.
        getPage(activity).attach(layout);
    }

    public static synchronized void onDestroy(Activity activity) {
        // After this, get returns null, and getPage would start a fresh controller with default
        // settings.
        controllers.remove(activity);
    }
}
