/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: one feed ad, built from
 * the request that asked for it (code id, position in the batch, accepted image size). It is a
 * large-image ad whose tap opens a landing page; its image address is under the reserved
 * ".invalid" domain, so no image is fetched. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTFeedAd implements TTNativeAd {

    /** Image mode 3: one large image. */
    static final int IMAGE_MODE_LARGE = 3;
    /** Interaction type 3: a tap opens a landing page. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private static final int ICON_SIZE = 108;

    private final Context context;
    private final String title;
    private final String description;
    private final TTImage icon;
    private final List<TTImage> images;
    private View adView;
    private Activity downloadActivity;
    private TTAppDownloadListener downloadListener;

    TTFeedAd(Context context, AdSlot slot, int index) {
        this.context = context;
        String base = "https://ad.invalid/" + slot.getCodeId() + "/" + (index + 1);
        this.title = slot.getCodeId() + " #" + (index + 1);
        this.description = slot.getCodeId();
        this.icon = new TTImage(ICON_SIZE, ICON_SIZE, base + "/icon.jpg");
        int width = slot.getImgAcceptedWidth();
        int height = slot.getImgAcceptedHeight();
        List<TTImage> list = new ArrayList<>();
        list.add(new TTImage(width, height, base + "/image_" + width + "x" + height + ".jpg"));
        this.images = Collections.unmodifiableList(list);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getSource() {
        // Always empty here; in the SDK the source text comes with the served ad.
        return "";
    }

    @Override
    public TTImage getIcon() {
        return icon;
    }

    @Override
    public List<TTImage> getImageList() {
        return images;
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    /**
     * Taps on the click views and the creative views are reported to the listener, and the ad
     * counts as shown once the container is attached to a window.
     */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    // A tap is only passed to the listener; no landing page opens, which the SDK
                    // would do for this interaction type.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClicked(v, TTFeedAd.this);
                        }
                    });
                }
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdCreativeClick(v, TTFeedAd.this);
                        }
                    });
                }
            }
        }
        if (container.isAttachedToWindow()) {
            listener.onAdShow(this);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onAdShow(TTFeedAd.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        this.downloadActivity = activity;
    }

    /**
     * Kept only: this ad is not a download ad, so no download state is ever reported.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * The ad's media view: a plain coloured view, created once. Both flags are accepted as the
     * callers pass them; there is nothing to play.
     */
    public View getAdView(boolean autoPlay, boolean flag) {
        if (adView == null) {
            adView = new View(context);
            adView.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        }
        return adView;
    }
}
