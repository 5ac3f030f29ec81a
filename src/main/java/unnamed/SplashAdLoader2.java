/*
 * Fetches one splash ad, caches its image on disk and delivers a ready SplashAdView. loadSplashAd
 * drops requests that have no callback. requestSplashAd posts device parameters to
 * getInmobiSplashAds, handles the reply on the main thread and takes the first entry of "list".
 * downloadSplashImage either reuses a cached PNG or downloads to a temp file, checks that it
 * decodes and renames it into place. onImageCached then builds the view and calls onAdLoaded;
 * failures go to onError with a code, and some are also sent through reportError.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.galbelor.zyspeed.AppController;
import cn.galbelor.zyspeed.ad.InMobiSplashAd.InMobiSplashAdInfo;
import cn.galbelor.zyspeed.api.ad.AdService;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.receiver.NetworkMonitor;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SplashAdLoader2 {
    private static volatile SplashAdLoader2 instance;
    /**
     * Static and true only until the first request builds its parameters, so that request sends
     * ad_wakeup 1 and every later one in the process sends 0.
     */
    private static boolean adColdStart = true;

    public static SplashAdLoader2 getInstance() {
        if (instance == null) {
            synchronized (SplashAdLoader2.class) {
                if (instance == null) {
                    instance = new SplashAdLoader2();
                }
            }
        }
        return instance;
    }

    public interface SplashLoadCallback {
        void onError(int err, String msg);
        void onAdLoaded(SplashAd ad);
    }

    /**
     * Adapts a SplashAdListener to the callback form. A load error becomes onAdFailed. A loaded ad
     * gets the listener attached before shouldShow runs, so the ad's timers and impression
     * reporting in showAd can see it; the shouldShow result is not used here.
     */
    public void loadSplashAd(final String adSlot, final String extra, final SplashAd.SplashAdListener listener) {
        loadSplashAd(adSlot, extra, new SplashLoadCallback() {
            @Override
            public void onError(int err, String msg) {
                if (listener != null) listener.onAdFailed();
            }

            @Override
            public void onAdLoaded(SplashAd ad) {
                if (listener != null) {
                    ad.setAdListener(listener);
                    listener.shouldShow(ad);
                }
            }
        });
    }
    public void loadSplashAd(final String adSlot, final String extra, final SplashLoadCallback cb) {
        // Nothing is requested without a callback.
        if (cb == null) return;
        requestSplashAd(adSlot, extra, cb);
    }

    private void requestSplashAd(final String adSlot, final String extra, final SplashLoadCallback callback) {
        // An empty slot returns without calling the callback.
        if (TextUtils.isEmpty(adSlot)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("num", 1);
            params.put("adslot", adSlot);
            params.put("android_id", DeviceIdProvider.getInstance().getDeviceId(BaseApplication.getAppContext()));
            params.put("h_ua", DeviceInfoProvider.getInstance().getUserAgent(BaseApplication.getAppContext()));
            // Width then height, for example "1080x1920".
            params.put("resolution", DensityUtil.getScreenWidth(BaseApplication.getAppContext()) + "x" + DensityUtil.getScreenHeight(BaseApplication.getAppContext()));
            params.put("ad_wakeup", adColdStart ? 1 : 0);
            adColdStart = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdService adService = ApiClient.create(AdService.class);
        adService.getInmobiSplashAds(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onError(Throwable e) {
                // A failed request is reported with code 2203, and then the callback gets 20001.
                reportError(2203, adSlot,
                        0, e != null ? e.getMessage() : "requtest error");
                if (callback != null) callback.onError(20001, e.getMessage());
            }

            @Override
            public void onNext(JSONObject object) {
                try {
                    if (object != null) {
                        // Only the first ad of "list" is used, and the JSONArray is turned back
                        // into text for Gson. A missing "list" throws, is reported as 2201 and
                        // falls through to onError(2001, "no data"), as does an empty list.
                        JSONArray jsonArray = object.getJSONArray("list");
                        List<InMobiSplashAdInfo> infoList = GsonUtils.fromJsonList(GsonUtils.toJson(jsonArray), InMobiSplashAdInfo.class);
                        if (infoList != null && !infoList.isEmpty()) {
                            InMobiSplashAdInfo adInfo = infoList.get(0);
                            adInfo.adExtra = extra;
                            adInfo.adSloat = adSlot;
                            downloadSplashImage(adInfo, callback);
                            // The return skips the fallback error below; from here on, the image
                            // step decides which callback runs.
                            return;
                        }
                    }
                } catch (Exception e) {
                    reportError(2201, adSlot, 0, e.getMessage());
                }
                callback.onError(2001, "no data");
            }

            @Override
            public void onCompleted() {

            }
        });

    }

    /**
     * Synchronized on the loader singleton, so completions from several downloads set paths and
     * build views one at a time. If isVaild is false after the path is set, the callback gets
     * neither onAdLoaded nor onError.
     */
    private synchronized void onImageCached(InMobiSplashAdInfo info, String path, SplashLoadCallback cb) {
        info.img_localpath = path;
        if (info.isVaild()) {
            SplashAdView view = new SplashAdView(info);
            cb.onAdLoaded(view);
        }
    }

    /**
     * Builds a splash error event with mode 3. code is the loader's own code (2201 or 2203), and
     * ad_code is 0 in every call shown.
     */
    public void reportError(int code, String adSlot, int ad_code, String msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("code", code);
            params.put("source", "splash");
            params.put("err_code", ad_code);
            params.put("mode", 3);
            params.put("adslot", adSlot);
            params.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdActionReporter.getInstance().report(params);
    }

    /**
     * Each early return below leaves the callback uncalled: no write-storage permission, a null
     * info, isCechedMediaSource true, or a URL that cannot be parsed.
     */
    private static void downloadSplashImage(final InMobiSplashAdInfo info, final SplashLoadCallback callback) {
        if (ContextCompat.checkSelfPermission(AppController.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (info == null) {
            return;
        }
        if (info.isCechedMediaSource()) {
            return;
        }
        Uri uri = Uri.parse(info.img_url);
        if (uri == null) {
            return;
        }
        // The cache name comes from a hash of the image URL, so the same URL maps to the same file
        // and repeat loads reuse it.
        final String hash = HashUtil.hash(info.img_url);
        final String imagePath = AccountManager.getInstance().getCachePath()
                + File.separator + "inmobi_ad_splashimg_" + hash
                + ".png";
        if (FileUtil.exists(imagePath)) { //already cached
            SplashAdLoader2.getInstance().onImageCached(info, imagePath, callback);
            return;
        }
        // nanoTime in the temp name keeps concurrent downloads of the same URL in separate files.
        final String tempPath = AccountManager.getInstance().getCachePath()
                + hash + "_" + System.nanoTime()
                + ".temp";
        ImageDownloader.download(info.img_url, tempPath).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleDownloaded(o);
            }

            @Override
            public void onError(Throwable e) {
                File tempFile = new File(tempPath);
                // The temp file is deleted only while the network is connected.
                if (NetworkMonitor.isConnected()) {
                    tempFile.delete();
                }
                callback.onError(2001, "error image");
            }

            @Override
            public void onCompleted() {

            }

            public void handleDownloaded(Object obj) {
                String originalPath = (String) obj;
                File tempFile = new File(tempPath);
                // An empty result path deletes the temp file and returns without calling the
                // callback.
                if (TextUtils.isEmpty(originalPath)) {
                    tempFile.delete();
                    return;
                }

                boolean imgRight = false;
                try {
                    // inJustDecodeBounds reads only the header dimensions without allocating a
                    // bitmap; a positive width and height count as a valid image.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tempPath, options);
                    if (options.outHeight > 0 && options.outWidth > 0) {
                        imgRight = true;
                    }

                    if (imgRight) {
                        // The renamed file is the one that later loads find through
                        // FileUtil.exists.
                        tempFile.renameTo(new File(imagePath));
                        SplashAdLoader2.getInstance().onImageCached(info, imagePath, callback);
                        return;
                    } else {
                        tempFile.delete();
                    }
                } catch (Throwable th) {
                    tempFile.delete();
                }
                // Reached when the image does not decode or the check throws.
                callback.onError(2001, "error image");
            }
        });
    }
}
