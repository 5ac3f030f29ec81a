/*
 * A Dialog without a title, with a Builder that sets its content view and shows it; the Builder
 * keeps the one dialog it made, so show and hide act on the same instance.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog around a content view.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        // Must come before any content view is set, as Window.requestFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final CommonDialog dialog;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setContentView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public CommonDialog show() {
            dialog.show();
            return dialog;
        }

        public void hide() {
            dialog.dismiss();
        }
    }
}
