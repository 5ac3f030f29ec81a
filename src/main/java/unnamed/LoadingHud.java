/*
 * Wraps a KProgressHUD behind two factory methods: an indeterminate spinner and a pie whose
 * progress runs from 0 to 100. Both are non-cancellable and use a half-transparent black window,
 * because Integer.MIN_VALUE is the ARGB value 0x80000000. Callers build one, call show, feed
 * setProgress for the pie style, and then call dismiss.
 */
package unnamed;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingHud {
    private KProgressHUD hud;

    private LoadingHud(KProgressHUD kProgressHUD) {
        hud = kProgressHUD;
    }

    public static LoadingHud createSpinner(Context context, String title) {
        KProgressHUD hud = new KProgressHUD(context)
                .setLabel(title).setWindowColor(Integer.MIN_VALUE).setCancellable(false);
        return new LoadingHud(hud);
    }

    public static LoadingHud createPieProgress(Context context, String title) {
        KProgressHUD hud = new KProgressHUD(context).setStyle(KProgressHUD.Style.PIE_DETERMINATE).setLabel(title)
                .setMaxProgress(100).setWindowColor(Integer.MIN_VALUE).setAutoDismiss(false).setCancellable(false);
        return new LoadingHud(hud);
    }

    public void setProgress(int p) {
        hud.setProgress(p);
    }

    public LoadingHud show() {
        // Repeated show calls leave an already visible HUD as it is.
        if (!hud.isShowing()){
            hud.show();
        }
        return this;
    }

    public void dismiss() {
        // Any exception from the HUD's dismiss is swallowed, so this never throws to the caller.
        try {
            hud.dismiss();
        } catch (Exception e) {}
    }
}
