package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AdProcessor {
    public void process(JSONArray dataJson, Map<String, AdBasicInfo> adsMap, Callback callback) {

    }

    public static class Callback {
        public void onResult(List<AdBasicInfo> ads) {
        }
    }
}
