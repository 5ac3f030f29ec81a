/*
 * Activity that only runs BaseActivity2's onCreate, adding no behavior of its own.
 */
package unnamed;

import android.os.Bundle;

public class DefaultActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
