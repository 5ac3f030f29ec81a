/*
 * Splash data built from a SplashAD wrapper and its report array. Its skip view shows a fixed text
 * label.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.qq.e.ads.splash.SplashAD;

import org.json.JSONArray;

public class SplashSkipData extends SplashAdData {
    public SplashSkipData(AdBasicInfo<SplashAD> adCore, JSONArray mReportJson) {
        this.adInfo = adCore;
        this.reportData = mReportJson;
    }

    @Override
    public void styleSkipView(ViewGroup skipContainer, TextView skipView) {
        // A null skip view is ignored and nothing is styled.
        if (skipView != null) {
            skipView.setText("跳过");
        }
    }
}
