/*
 * Base splash ad holder that pairs the ad's basic info with its report JSON and a skip click
 * listener. Subclasses set these protected fields and may override styleSkipView, which leaves the
 * skip view unchanged here.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import org.json.JSONArray;

public class SplashAdData {
    protected AdBasicInfo adInfo = null;
    protected JSONArray reportData = null;
    protected View.OnClickListener skipListener = null;

    public JSONArray getReportData() {
        return reportData;
    }

    public AdBasicInfo getAdInfo() {
        return adInfo;
    }

    public void setSkipListener(View.OnClickListener skipListener){
        this.skipListener = skipListener;
    }

    public void styleSkipView(ViewGroup skipContainer, TextView skipView) {
        //正常跳过按钮的格式
    }
}
