/*
 * Checks the two-level location picker, which reuses one ListView for provinces and then the
 * cities of the chosen province. A helper taps a row by its item text. The test checks that back
 * from the city level returns to the province list and does not close the screen. Picking a city
 * finishes the screen with both names.
 */
package cn.galbelor.zyspeed;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.galbelor.zyspeed.ui.location.LocationActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location picker: a province, then one of its cities, from the data file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Finds the row whose item equals the name and clicks it with its own view, position and id,
     * as a tap would. A name not in the list fails the test instead of tapping nothing.
     */
    private static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i))) {
                // With a null convertView the adapter builds a fresh row, which is what
                // performItemClick receives as the clicked view.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickProvinceThenCityReturnsTheChoice() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.location_list);
        // The first level has 34 rows.
        assertEquals(34, list.getAdapter().getCount());
        assertEquals("北京", list.getAdapter().getItem(0));

        tap(list, "广东");
        // The same ListView now holds the chosen province's cities, so the list reference taken
        // earlier still applies.
        assertEquals("广州", list.getAdapter().getItem(0));
        // Back from the cities goes to the provinces again, not out of the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(34, list.getAdapter().getCount());

        tap(list, "广东");
        tap(list, "深圳");
        // Choosing a city finishes the screen with RESULT_OK and returns both names as extras.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("广东", result.getStringExtra("province"));
        assertEquals("深圳", result.getStringExtra("city"));
    }
}
