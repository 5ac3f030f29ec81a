/*
 * Helpers for the ad tests: the Intent the package manager gives for the app's launch, the splash
 * screen built from it through setup, and a reader that copies one field out of each object in a
 * named array of the server's state.
 */
package cn.galbelor.zyspeed.ad;

import android.content.Intent;

import cn.galbelor.zyspeed.ui.base.SplashActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apiserver.State;

/**
 * What the ad tests share: launching the app as the launcher does, and reading what the server
 * kept of the app's ad reports.
 */
class Ads {

    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The launcher, set up as a start of the app sets it up. */
    static ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup();
    }

    /** The values of name in the server's array of that name, e.g. the "action" of "ad_events". */
    static List<String> kept(State state, String array, String name) {
        List<String> values = new ArrayList<>();
        // The copy is made under the state's lock, so the returned list stays fixed while the
        // server goes on adding.
        synchronized (state) {
            JsonArray kept = state.array(array);
            for (JsonElement element : kept) {
                JsonObject object = element.getAsJsonObject();
                // An object without the field adds null, so the list keeps one entry per kept
                // object.
                values.add(object.has(name) ? object.get(name).getAsString() : null);
            }
        }
        return values;
    }
}
