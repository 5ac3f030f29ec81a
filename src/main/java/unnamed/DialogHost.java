package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context helpers for views that show dialogs and overlays.
 */
public class DialogHost {

    /**
     * The activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }
}
