/* Stand-in for skin-support's SkinCompatHelper (not served): base of the helpers that keep a view's skinned resource ids. */
package skin.support.widget;

/**
 * Keeps resource ids read from a view's attributes and applies them again on applySkin.
 */
public abstract class SkinCompatHelper {
    public static final int INVALID_ID = 0;

    /**
     * Framework resources (package 0x01) are not skinned and count as no resource.
     */
    public static int checkResourceId(int resId) {
        // skin-support drops ids whose hex text starts with 1.
        if ((resId >>> 24) == 0x01) {
            return INVALID_ID;
        }
        return resId;
    }

    public abstract void applySkin();
}
