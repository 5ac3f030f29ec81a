/*
 * Contract for an alert with settable text that can be shown or hidden.
 */
package unnamed;

import android.view.View;

public interface AlertView {

    void setCustomTxt(String strTxt);

    View getView();

    void show();

    void hide();
}
