/* Stand-in for skin-support's SkinCompatManager (not served): a small working replacement. Skins are built in: the default skin is the app's resources as they are, a named skin ("night") takes the app's resource of the same type named <name>_<skin> where there is one. Views named in layouts are swapped for their skinnable versions through the registered inflaters. */
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatSupportable;

/**
 * Keeps the current skin and the inflaters that turn layout tags into skinnable views. The
 * default skin has the empty name; "night" is the night skin. Each activity created after
 * withoutActivity gets a layout factory that asks the inflaters first, in the order they were
 * added, and leaves every other tag to AppCompat.
 */
public class SkinCompatManager {
    public static final String NIGHT_SKIN = "night";

    private static volatile SkinCompatManager instance;

    private final Application application;
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private boolean statusBarColorEnabled = true;
    private boolean windowBackgroundEnabled = true;
    private String curSkinName = "";
    private SkinErrorListener errorListener;

    private SkinCompatManager(Application application) {
        this.application = application;
    }

    /**
     * Sets the manager up for the whole application: every activity created from now on gets the
     * skin layout factory. Calling it again for the same application returns the existing manager.
     */
    public static SkinCompatManager withoutActivity(Application application) {
        synchronized (SkinCompatManager.class) {
            if (instance == null || instance.application != application) {
                instance = new SkinCompatManager(application);
                application.registerActivityLifecycleCallbacks(instance.lifecycle);
            }
        }
        return instance;
    }

    /**
     * Before withoutActivity has run, a manager without activity hooks is made from nothing, so
     * callers always get the default skin's answers.
     */
    public static SkinCompatManager getInstance() {
        if (instance == null) {
            synchronized (SkinCompatManager.class) {
                if (instance == null) {
                    instance = new SkinCompatManager(null);
                }
            }
        }
        return instance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    /**
     * Whether the skin also colours the status bar; the app sets its status bar itself when off.
     */
    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        // This stub only stores the flag and never colours a status bar, while skin-support's
        // manager skins the status bar when it is on.
        statusBarColorEnabled = enable;
        return this;
    }

    /**
     * Whether the skin also sets each window's background.
     */
    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        // This stub only stores the flag and never sets a window background, while skin-support's
        // manager skins each window's background when it is on.
        windowBackgroundEnabled = enable;
        return this;
    }

    /**
     * Loads the skin in use: the one last chosen with loadSkin(name), kept in the preferences.
     */
    public void loadSkin() {
        curSkinName = application == null ? "" : preferences().getString("skin_name", "");
    }

    /**
     * Switches to the named skin ("" for the default one) and keeps the choice. Every skinnable
     * view of the activities alive now takes its resources again; activities read the new name
     * from getCurSkinName.
     */
    public void loadSkin(String skinName) {
        // This stub switches at once on the calling thread, while skin-support loads a skin in a
        // background task and reports to a listener.
        curSkinName = skinName == null ? "" : skinName;
        if (application != null) {
            preferences().edit().putString("skin_name", curSkinName).apply();
        }
        for (Activity activity : new ArrayList<>(activities)) {
            applySkin(activity.getWindow().getDecorView());
        }
    }

    public void restoreDefaultTheme() {
        loadSkin("");
    }

    /**
     * The id to use for resId under the current skin: the app's resource of the same type named
     * with the skin's suffix, or resId itself.
     */
    public int getTargetResId(Context context, int resId) {
        if (TextUtils.isEmpty(curSkinName) || resId == 0) {
            return resId;
        }
        try {
            Resources res = context.getResources();
            int target = res.getIdentifier(res.getResourceEntryName(resId) + "_" + curSkinName,
                    res.getResourceTypeName(resId), context.getPackageName());
            return target != 0 ? target : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    private SharedPreferences preferences() {
        return application.getSharedPreferences("skin_support", Context.MODE_PRIVATE);
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    /**
     * The empty string for the default skin.
     */
    public String getCurSkinName() {
        return curSkinName;
    }

    public boolean isNightMode() {
        return NIGHT_SKIN.equalsIgnoreCase(curSkinName);
    }

    /**
     * 1 for dark status bar icons on a light bar (the default skin), 0 for light icons (night).
     */
    public int getStatusBarStyle() {
        return isNightMode() ? 0 : 1;
    }

    public void setErrorListener(SkinErrorListener listener) {
        this.errorListener = listener;
    }

    private void reportError(Throwable e, String message) {
        if (errorListener != null) {
            errorListener.onError(e, "skin_support", message);
        }
    }

    /**
     * Creates the skinnable view for a tag, under the current skin, or null when no inflater knows
     * the tag.
     */
    View createSkinView(Context context, String name, AttributeSet attrs) {
        for (SkinLayoutInflater inflater : inflaters) {
            View view = inflater.createView(context, name, attrs);
            if (view != null) {
                if (!TextUtils.isEmpty(curSkinName) && view instanceof SkinCompatSupportable) {
                    ((SkinCompatSupportable) view).applySkin();
                }
                return view;
            }
        }
        return null;
    }

    /**
     * The factory is set before the activity's own onCreate (API 29 and later call
     * onActivityPreCreated), which is where AppCompat would install its own; AppCompat's views are
     * then made through the activity's delegate.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            if (layoutInflater.getFactory() != null) {
                return;
            }
            try {
                LayoutInflaterCompat.setFactory2(layoutInflater, new SkinFactory(activity));
            } catch (RuntimeException e) {
                reportError(e, "skin factory not installed for " + activity.getClass().getName());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };

    private class SkinFactory implements LayoutInflater.Factory2 {
        private final Activity activity;

        SkinFactory(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = createSkinView(context, name, attrs);
            if (view == null && activity instanceof AppCompatActivity) {
                view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }

    /**
     * Told when the skin machinery fails; tag names the source.
     */
    public interface SkinErrorListener {
        void onError(Throwable e, String tag, String message);
    }
}
