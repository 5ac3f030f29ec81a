/*
 * Maps a resource id to its counterpart for the current skin by looking up names, and loads
 * colours and drawables through that mapping using the application context. The other id helpers
 * and getAssetPath add no mapping of their own.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;

import skin.support.SkinCompatManager;

/**
 * Resources for the skin SkinCompatManager has in use. A skin named "night" swaps each colour or
 * drawable for the one of the same type named with the suffix "_night" (CB -> CB_night) where
 * the app has one; the default skin, with the empty name, uses the resources as they are.
 */
public class ResourceHelper {
    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * The id to use for resId under the current skin: its skin variant, or resId itself.
     */
    public int getTargetResId(int resId) {
        String skin = SkinCompatManager.getInstance().getCurSkinName();
        // With no skin, or with id 0, the lookup is skipped entirely.
        if (TextUtils.isEmpty(skin) || resId == 0) {
            return resId;
        }
        try {
            Resources res = getContext().getResources();
            // Builds the variant's entry name and keeps the original type and package; for
            // example, a colour named CB under skin night looks up colour CB_night, and
            // getIdentifier returns 0 when that name does not exist.
            int target = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                    res.getResourceTypeName(resId), getContext().getPackageName());
            return target != 0 ? target : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public int getColor(int resId) {
        // Both loaders go through the mapping, so a missing variant silently uses the base
        // resource.
        return ContextCompat.getColor(getContext(), getTargetResId(resId));
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), getTargetResId(resId));
    }

    /**
     * Assets are the same for every skin, so the path is returned as it is.
     */
    public String getAssetPath(String path) {
        return path;
    }

    /**
     * The id of the colour or drawable to use under the current skin; see getTargetResId.
     */
    public int getThemedResId(int resId) {
        return getTargetResId(resId);
    }

    public int getSkinResId(int resId) {
        return getTargetResId(resId);
    }
}
