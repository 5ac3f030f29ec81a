/* Stand-in for the Tencent GDT ad SDK, which no registry serves: the native (feed) ad loader.
 * Nothing is fetched; loadAD answers on the main thread with the asked number of ads built from
 * the placement id. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeMediaAD {

    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> adList);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeMediaADData adItem);

        void onADError(NativeMediaADData adItem, AdError error);

        void onADVideoLoaded(NativeMediaADData adItem);

        void onADExposure(NativeMediaADData adItem);

        void onADClicked(NativeMediaADData adItem);
    }

    /** Code given when the request names no placement. */
    static final int ERROR_NO_AD = -1;

    private final String posId;
    private final NativeMediaADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
                    return;
                }
                List<NativeMediaADData> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new NativeMediaADData(posId, i, listener));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
