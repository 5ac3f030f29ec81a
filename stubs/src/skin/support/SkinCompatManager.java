/* Stand-in for skin-support's SkinCompatManager (not served): a small working replacement. Only the app's own resources (the default skin) exist; views named in layouts are swapped for their skinnable versions through the registered inflaters. */
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;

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
    private boolean statusBarColorEnabled = true;
    private boolean windowBackgroundEnabled = true;
    private String curSkinName = "";
    private SkinErrorListener errorListener;

    private SkinCompatManager(Application application) {
        this.application = application;
    }

    /**
     * Sets the manager up for the whole application: every activity created from now on gets the
     * skin layout factory. Calling it again returns the existing manager.
     */
    public static SkinCompatManager withoutActivity(Application application) {
        synchronized (SkinCompatManager.class) {
            if (instance == null) {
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
        statusBarColorEnabled = enable;
        return this;
    }

    /**
     * Whether the skin also sets each window's background.
     */
    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        windowBackgroundEnabled = enable;
        return this;
    }

    /**
     * Loads the skin in use. Only the default skin exists, so this settles on it.
     */
    public void loadSkin() {
        curSkinName = "";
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
     * Creates the skinnable view for a tag, or null when no inflater knows the tag.
     */
    View createSkinView(Context context, String name, AttributeSet attrs) {
        for (SkinLayoutInflater inflater : inflaters) {
            View view = inflater.createView(context, name, attrs);
            if (view != null) {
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
