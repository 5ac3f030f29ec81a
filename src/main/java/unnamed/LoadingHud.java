package unnamed;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * A thin wrapper whose instances come only from createSpinner or createPieProgress.
 */
public class LoadingHud {
    private KProgressHUD hud;

    private LoadingHud(KProgressHUD kProgressHUD) {
        hud = kProgressHUD;
    }

    public static LoadingHud createSpinner(Context context, String title) {
        KProgressHUD hud = new KProgressHUD(context)
                .le(title).qS(Integer.MIN_VALUE).fb(false);
        return new LoadingHud(hud);
    }

    public static LoadingHud createPieProgress(Context context, String title) {
        KProgressHUD hud = new KProgressHUD(context).a(KProgressHUD.Style.PIE_DETERMINATE).le(title)
                .qT(100).qS(Integer.MIN_VALUE).fc(false).fb(false);
        return new LoadingHud(hud);
    }

    public void setProgress(int p) {
        hud.setProgress(p);
    }

    public LoadingHud show() {
        // Calling this again while visible does nothing.
        if (!hud.isShowing()){
            hud.aCI();
        }
        return this;
    }

    public void dismiss() {
        try {
            // Exceptions from the wrapped dismiss are swallowed, so callers never see a failure
            // here.
            hud.dismiss();
        } catch (Exception e) {}
    }
}
