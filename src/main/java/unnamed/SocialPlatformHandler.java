/*
 * Base type for a platform's login and share support. SocialManager calls init with the app
 * context and credential before each login or share. share, login, init and onActivityResult do
 * nothing unless overridden, while shareWithIntent and isInstalled must be implemented.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class SocialPlatformHandler {
    public void share(Activity activity, ShareContent content, final ShareCallback callback) {

    }

    public abstract void shareWithIntent(Intent intent, final ShareCallback callback);

    public void login(final Activity activity, final LoginCallback callback) {

    }

    public void init(Context context, SocialAppRegistry.AppInfo appInfo) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract boolean isInstalled(Activity activity);
}
