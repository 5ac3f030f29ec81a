/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: the ad loader. Nothing is
 * fetched; each request is answered on the main thread with ads built from the request's own
 * values (code id, accepted image size, ad count). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    /** Code and message given when the request names no code id. */
    static final int ERROR_NO_CODE_ID = -1;
    static final String MESSAGE_NO_CODE_ID = "empty code id";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Answers with one splash ad for the slot on the next main-loop turn, well inside the given
     * timeout, so onTimeout is never called.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        // The timeout goes unused and no request is sent: the ad is built locally from the slot,
        // whereas the SDK fetches it and may call onTimeout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, MESSAGE_NO_CODE_ID);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, slot));
            }
        });
    }

    /**
     * Answers with slot.getAdCount() feed ads (at least one) on the next main-loop turn.
     */
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, MESSAGE_NO_CODE_ID);
                    return;
                }
                int count = Math.max(1, slot.getAdCount());
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new TTFeedAd(context, slot, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }
}
