/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: a loaded splash ad. Its
 * view is a plain coloured panel naming the slot; showing it and tapping it are reported to the
 * interaction listener. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    /** Interaction type 3: a tap opens a landing page. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final TextView splashView;
    private AdInteractionListener interactionListener;
    private boolean shown = false;

    TTSplashAd(Context context, AdSlot slot) {
        splashView = new TextView(context);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.setGravity(Gravity.CENTER);
        splashView.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        splashView.setTextColor(Color.WHITE);
        splashView.setText(slot.getCodeId() + "\n" + slot.getImgAcceptedWidth() + "x" + slot.getImgAcceptedHeight());
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    if (interactionListener != null) {
                        interactionListener.onAdShow(v, getInteractionType());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is only reported; no landing page opens, unlike in the SDK.
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, getInteractionType());
                }
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    /**
     * The host draws its own skip control and keeps the time. The stand-in draws no countdown in
     * any case, so there is nothing to turn off.
     */
    public void setNotAllowSdkCountdown() {
    }

    /**
     * onAdSkip and onAdTimeOver are never called here, as the panel has no skip control or timer;
     * the SDK calls them when its countdown is skipped or runs out.
     */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }
}
