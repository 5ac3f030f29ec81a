/* Stand-in for skin-support's SkinCompatSupportable (not served): a view that can re-read its skinned resources. */
package skin.support.widget;

/**
 * Implemented by views whose colours and drawables follow the skin. applySkin looks them up
 * again by resource id.
 */
public interface SkinCompatSupportable {
    void applySkin();
}
