/* Stand-in for the Tencent GDT ad SDK, which no registry serves: a splash ad that shows itself as
 * soon as it is created. Nothing is fetched: on the next main-loop turn it puts a plain coloured
 * panel naming the placement into the given container, reports it present and exposed, counts
 * down five seconds in one-second ticks and is then dismissed. A tap on the panel is a click; a
 * tap on the skip view, or the panel leaving the window, ends it early. Its internal delegate
 * holds the ad's data as JSON (image address under the reserved ".invalid" domain, a numeric ad
 * id), the way the app reads it for its reports. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.pi.NSPVI;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAD {

    /** Code given when there is no container to show the ad in, or no placement id. */
    static final int ERROR_NO_AD = -1;
    static final long DISPLAY_MILLIS = 5000;
    static final long TICK_MILLIS = 1000;

    private static final AtomicLong adIdCounter = new AtomicLong();

    private final NSPVI delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;
    private long remaining = DISPLAY_MILLIS;
    private boolean ended = false;

    /**
     * The SDK's internal delegate. Field "d" holds the ad's data.
     */
    static class AdDelegate implements NSPVI {
        final JSONObject d;

        AdDelegate(JSONObject d) {
            this.d = d;
        }
    }

    /**
     * appId and fetchDelay are ignored here; in the GDT SDK fetchDelay limits how long fetching
     * may take before onNoAD is reported.
     */
    public SplashAD(final Activity activity, final ViewGroup container, final View skipContainer, String appId, final String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        JSONObject data = new JSONObject();
        try {
            data.put("img", "https://ad.invalid/" + posId + "/splash.jpg");
            data.put("cl", String.valueOf(adIdCounter.incrementAndGet()));
            data.put("txt", posId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.delegate = new AdDelegate(data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(activity, container, skipContainer, posId);
            }
        });
    }

    private void show(Activity activity, ViewGroup container, View skipContainer, String posId) {
        if (container == null || TextUtils.isEmpty(posId)) {
            ended = true;
            listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
            return;
        }
        TextView adView = new TextView(activity);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        adView.setTextColor(Color.WHITE);
        adView.setText(posId);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended) {
                    listener.onADClicked();
                }
            }
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The host took the ad away: stop without further events.
                ended = true;
                handler.removeCallbacksAndMessages(null);
            }
        });
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        container.addView(adView);
        listener.onADPresent();
        listener.onADExposure();
        tick();
    }

    private void tick() {
        if (ended) {
            return;
        }
        listener.onADTick(Math.max(remaining, 0));
        if (remaining <= 0) {
            dismiss();
            return;
        }
        remaining -= TICK_MILLIS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, TICK_MILLIS);
    }

    private void dismiss() {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
