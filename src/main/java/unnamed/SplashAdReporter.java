/*
 * Sends splash ad candidates to reportAdTx and reports back the ad the server marks with a
 * positive status. The response is an object keyed by name. The first entry, in names() order,
 * whose "status" is above 0 yields one AdBasicInfo holding its adid, and the loop stops there. The
 * callback gets null on a request error or when the response has no keys, an empty list when no
 * entry qualifies, and otherwise a one-element list. cacheInfo is not read.
 */
package unnamed;

import cn.galbelor.zyspeed.api.ad.AdService;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SplashAdReporter extends AdProcessor {

    @Override
    public void process(JSONArray ads, final Map<String,AdBasicInfo> cacheInfo, final Callback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("ads", ads);
            params.put("source", "splash");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.create(AdService.class)
                .reportAdTx(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onError(Throwable e) {
                        callback.onResult(null);
                    }

                    @Override
                    public void onNext(JSONObject data) {
                        List<AdBasicInfo> infoList = null;
                        if (data != null && data.names() != null) {
                            infoList = new LinkedList<>();
                            JSONArray names = data.names();
                            for (int i = 0; i < names.length(); ++i) {
                                String con = names.optString(i);
                                JSONObject adJson = data.optJSONObject(con);
                                // Entries that are not objects, lack "status", or have a status of
                                // 0 or below are skipped.
                                if (adJson != null && adJson.has("status") && adJson.optInt("status") > 0) {
                                    long aid = adJson.optLong("adid");
                                    AdBasicInfo info = new AdBasicInfo();
                                    info.aid = aid;
                                    infoList.add(info);
                                    break;
                                }
                            }
                        }

                        callback.onResult(infoList);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
