/*
 * Callback that receives the chosen reason keys and any free text typed with them.
 */
package unnamed;

import java.util.ArrayList;

public interface OnReasonSelectedListener {
    void onReasonSelected(ArrayList<String> reasons, String extraContent);
}
