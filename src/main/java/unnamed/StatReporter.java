/*
 * Samples finished request stats, keeps them in per-kind lists and uploads them to the diagnosis
 * service. addApiStat and addImageStat keep a stat only when a random roll falls under the
 * configured percentage, then upload the whole list at once. upload claims stats through the
 * shared inFlight set, so overlapping uploads never send the same stat twice. It builds a payload
 * with the device DNS servers and any proxy. On success it removes the sent stats from the list.
 */
package unnamed;

import cn.galbelor.zyspeed.network.diagnosis.Diagnosis;
import cn.galbelor.zyspeed.network.diagnosis.DiagnosisService;
import cn.galbelor.zyspeed.network.diagnosis.RequestStat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StatReporter {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static StatReporter INSTANCE = new StatReporter();

    private CopyOnWriteArrayList<RequestStat> apiStats = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<RequestStat> imageStats = new CopyOnWriteArrayList<>();
    private final Set<RequestStat> inFlight =
            Collections.newSetFromMap(new ConcurrentHashMap<RequestStat, Boolean>());
    /**
     * setDiagnosis ignores null, so this default is replaced only by a non-null config.
     */
    private Diagnosis diagnosis = new Diagnosis();
    private Random random = new Random();

    private StatReporter() {

    }

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public void setDiagnosis(Diagnosis diagnosis) {
        if (diagnosis != null) {
            this.diagnosis = diagnosis;
        }
    }

    /**
     * nextInt(100) gives 0 to 99, so sample acts as a percentage. With enable 1 and sample 30,
     * about 30 of 100 calls pass, and sample 0 never passes.
     */
    private boolean shouldSampleApi() {
        return (((null != diagnosis) && (null != diagnosis.api))
                && (diagnosis.api.enable > 0)
                && (random.nextInt(100) < diagnosis.api.sample));
    }

    private boolean shouldSampleImage() {
        return (((null != diagnosis) && (null != diagnosis.image))
                && (diagnosis.image.enable > 0)
                && (random.nextInt(100) < diagnosis.image.sample));
    }

    public void addApiStat(RequestStat stat) {
        if (!shouldSampleApi()) {
            return;
        }

        apiStats.add(stat);

        // Always true after the add, so every kept stat triggers an upload of the whole list.
        if (apiStats.size() >= 1) {
            upload(apiStats, false);
        }
    }

    public void addImageStat(RequestStat stat) {
        if (!shouldSampleImage()) {
            return;
        }

        imageStats.add(stat);

        if (imageStats.size() >= 1) {
            upload(imageStats, true);
        }
    }

    /**
     * Re-sends whatever is still held, such as stats left after failed uploads. Stats already in
     * flight are skipped.
     */
    public void flush() {
        upload(apiStats, false);
        upload(imageStats, true);
    }

    private void upload(final List<RequestStat> stats, final boolean isImage) {
        if (stats.size() == 0) {
            return;
        }
        // Only stats newly added to inFlight go into sent, so a stat already being uploaded is not
        // sent again.
        final ArrayList<RequestStat> sent = new ArrayList<>();
        for (RequestStat stat : stats) {
            if (inFlight.add(stat)) {
                sent.add(stat);
            }
        }
        if (sent.isEmpty()) {
            return;
        }
        Observable.just(stats)
                .map(new Func1<List<RequestStat>, JSONObject>() {
                    @Override
                    public JSONObject call(List<RequestStat> requestStats) {
                        JSONObject params = new JSONObject();
                        JSONArray stateArray = new JSONArray();
                        try {
                            params.put("tab", "diagnosis");
                            // The payload lists sent, not the whole list passed to just.
                            for (RequestStat stat : sent) {
                                try {
                                    stateArray.put(stat);
                                } catch (Exception ignored) {
                                }
                            }
                            params.put("list", stateArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // dns json Object
                        try {
                            // Reads net.dns1 to net.dns4 through the non-public
                            // SystemProperties.get by reflection. Empty and duplicate values are
                            // skipped, and any failure simply omits the dns key.
                            Method getProperty = Class.forName("android.os.SystemProperties")
                                    .getMethod("get", String.class);
                            JSONArray dnsArray = new JSONArray();

                            String[] dnsSegments = new String[]{
                                    "net.dns1", "net.dns2", "net.dns3", "net.dns4"
                            };

                            for (String dns : dnsSegments) {
                                String value = (String) getProperty.invoke(null, dns);
                                if (value != null && !"".equals(value) && !JsonArrayUtils.contains(dnsArray, value)) {
                                    dnsArray.put(value);
                                }
                            }
                            params.put("dns", dnsArray);
                        } catch (Exception ignored) {
                        }

                        // 代理
                        try {
                            // A failure here omits the proxy key without stopping the upload.
                            ProxyUtils.ProxyInfo proxy = ProxyUtils.getProxy();
                            if (proxy != null) {
                                JSONObject proxyObject = new JSONObject();
                                proxyObject.put("proxyHost", proxy.host);
                                proxyObject.put("proxyport", proxy.port);

                                params.put("proxy", proxyObject);
                            }
                        } catch (Exception ignored) {

                        }


                        return params;
                    }
                })
                .flatMap(new Func1<JSONObject, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(JSONObject jsonObject) {
                        // isImage picks the endpoint. The call runs on the io scheduler set below.
                        if (isImage) {
                            return ApiClient.create(DiagnosisService.class).imageStatReporter(jsonObject);
                        } else {
                            return ApiClient.create(DiagnosisService.class).apiStatReporter(jsonObject);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // Releases the claim, so a later upload or flush can send these stats
                        // again if they are still listed.
                        inFlight.removeAll(sent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SocialLogger.w("RequestStat", e);
                        inFlight.removeAll(sent);
                        // 上报持续失败时清空缓存，避免无限增长
                        if (stats.size() > Math.max(10, 20)) {
                            stats.clear();
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        onUploaded(aVoid);
                    }

                    protected void onUploaded(Void tData) {
                        // Runs before onCompleted, so the stats leave the list while they are
                        // still claimed in inFlight.
                        stats.removeAll(sent);
                    }
                });
    }
}
