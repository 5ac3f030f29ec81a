package unnamed;

import java.util.List;

/**
 * Outcome of a PermissionRequester request.
 */
public interface PermissionCallback {
    /**
     * Every requested permission is granted.
     */
    void onGranted();

    /**
     * @param permissions the permissions still denied
     * @param never       true when at least one of them was denied with "don't ask again", so the
     *                    system will not ask for it any more
     */
    void onDenied(List<String> permissions, boolean never);

    /**
     * The user closed the rationale dialog without going on to the request.
     */
    void onRationale();
}
