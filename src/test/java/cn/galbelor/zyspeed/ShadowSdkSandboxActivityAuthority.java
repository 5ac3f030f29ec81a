/*
 * Replaces the framework's SDK sandbox check with one that always says no, so starting a child
 * activity never asks the package manager.
 */
package cn.galbelor.zyspeed;

import android.content.Context;
import android.content.Intent;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The main screen runs its home page as a child activity (LocalActivityManager). The framework
 * asks the package manager whether such an activity belongs to the SDK sandbox, a question
 * Robolectric's package manager does not answer: none of the app's activities does.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // The answer is false whatever the context or intent, so every activity intent is treated
        // as a regular one.
        return false;
    }
}
