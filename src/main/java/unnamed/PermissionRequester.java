/*
 * Builds one request through chained setters and runs it on start. missingPermissions keeps only
 * those not yet granted, and shouldShowRationale decides whether the dialog goes first.
 * requestFromSystem then adds a RequestFragment, which asks the system and holds this requester
 * until the answer comes. deliver rechecks every asked permission against the current state rather
 * than the grant array, so the callback reflects what is granted when it runs. Each start adds a
 * new fragment under the same tag.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions:
 * {@code PermissionRequester.request(activity, callback).permissions(...).setRationale(...).start()}.
 * Permissions already granted report onGranted at once. When the system would show a rationale
 * and one is set, it is shown first in an AlertDialogView; confirming goes on to the system
 * request. The result comes back through a headless fragment, so the activity must be a
 * FragmentActivity; any other activity gets onDenied.
 */
public class PermissionRequester {
    private static final String FRAGMENT_TAG = "unnamed.PermissionRequester";
    /**
     * RequestFragment ignores answers that carry any other request code.
     */
    private static final int REQUEST_CODE = 0x2a1;

    private final Activity activity;
    private final PermissionCallback callback;
    /**
     * Never null, because permissions() turns null into an empty array; with nothing to ask, start
     * reports onGranted at once.
     */
    private String[] permissions = new String[0];
    private String rationale;
    private boolean force;
    /**
     * The dialog also needs a non-empty rationale and at least one missing permission that the
     * system would explain.
     */
    private boolean showRationale = true;

    private PermissionRequester(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static PermissionRequester request(Activity activity, PermissionCallback callback) {
        return new PermissionRequester(activity, callback);
    }

    public PermissionRequester permissions(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    /**
     * Text of the dialog shown before asking again for a permission the user has denied.
     */
    public PermissionRequester setRationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Same as setRationale.
     */
    public PermissionRequester setTip(String tip) {
        return setRationale(tip);
    }

    /**
     * When false, no rationale is shown before the system request.
     */
    public PermissionRequester setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    /**
     * When true, the rationale dialog cannot be closed by a touch outside it or the back key.
     */
    public PermissionRequester setForce(boolean force) {
        this.force = force;
        return this;
    }

    public void start() {
        final List<String> missing = missingPermissions();
        // This branch is also taken when no permissions were set.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // All three conditions must hold, otherwise the system request goes out directly. Example:
        // on the first ask of a permission the system gives no rationale, so the dialog is skipped
        // even when text is set.
        if (showRationale && !TextUtils.isEmpty(rationale) && shouldShowRationale(missing)) {
            new AlertDialogView("提示", rationale, activity, new AlertDialogView.AlertCallback() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        requestFromSystem(missing);
                    } else if (callback != null) {
                        callback.onRationale();
                    }
                }
            }, !force, false).show();
            return;
        }
        requestFromSystem(missing);
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private boolean shouldShowRationale(List<String> missing) {
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void requestFromSystem(List<String> missing) {
        // With no fragment to receive an answer, the result is read from the current state at
        // once; since nothing was asked, the missing permissions come back as denied.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            deliver(missing);
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.requester = this;
        fragment.asked = missing;
        // commitNow attaches the fragment before requestPermissions below, which needs it added.
        // AllowingStateLoss lets the commit go through even after the activity's state was saved.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Reports the result from the permissions' state now.
     */
    private void deliver(List<String> asked) {
        List<String> denied = new ArrayList<>();
        // True if any denied permission has no rationale to show, which after a request means it
        // was denied with "don't ask again".
        boolean never = false;
        for (String permission : asked) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied, never);
        }
    }

    /**
     * Headless fragment that receives the system's answer and removes itself. One recreated by
     * the system after the activity was destroyed has no requester and only removes itself.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set just before the fragment is added. It is not kept when the system recreates the
         * fragment, which is how onCreate recognises a stale one.
         */
        PermissionRequester requester;
        List<String> asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored from saved state arrives here with requester null; it removes
            // itself and never delivers.
            if (requester == null) {
                remove();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Cleared before delivering, so a repeated answer with this code finds no owner and
            // delivers nothing; the fragment is gone before the callback runs.
            PermissionRequester owner = requester;
            requester = null;
            remove();
            if (owner != null) {
                owner.deliver(asked);
            }
        }

        private void remove() {
            // Null once the fragment is detached; there is then nothing to remove it from.
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The same as setRationale.
     */
    public PermissionRequester rationale(String rationale) {
        return setRationale(rationale);
    }

    /**
     * With true, a denial is asked again once through the rationale dialog; the requester asks
     * through it already whenever the system would show a rationale, so nothing more is done.
     */
    public PermissionRequester retryOnDeny(boolean retry) {
        return this;
    }
}
