/*
 * Follows the app from its launcher activity through each activity it starts, building each one in
 * turn until a screen starts nothing more. It then prints the last screen's class name and its
 * visible view tree. Each visible view is printed with its id name, its text and whether it is
 * selected, and its children are indented beneath it.
 */
package cn.galbelor.zyspeed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): stubs/server, then the manifest's launcher under Robolectric on
 * to the screen it leads to, printed as its visible views and their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each built screen's next started intent becomes the next screen to build; the loop ends
        // with activity holding the first screen that starts nothing.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            ServerRule.waitFor(() -> true);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids with no resource entry throw NotFoundException, and the view is then printed
            // without a name.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        // Only text views with non-empty text print their text; the selected mark is added only to
        // those lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
            if (view.isSelected()) {
                line.append(" (selected)");
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Children are printed two spaces deeper than their parent, so the indent shows the
            // nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
