/*
 * A home feed row that shows one ad through a ThreeImageAdView. The ad view is bound to the row
 * once and then given each new ad; coming on screen reports exposure and recycling releases the
 * ad.
 */
package cn.galbelor.zyspeed.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;

import unnamed.AttachAwareViewHolder;
import unnamed.FeedAdPost;
import unnamed.PostViewHolder2;
import unnamed.PostVisitable;
import unnamed.ThreeImageAdView;

/**
 * The row of a Pangle feed ad (local type 20) in the home feed: ThreeImageAdView shows it; the
 * row counts as seen when it comes on screen.
 */
public class FeedAdHolder extends PostViewHolder2 implements AttachAwareViewHolder {
    /**
     * One ad view per holder, reused for every ad bound to this row.
     */
    private final ThreeImageAdView adView = new ThreeImageAdView(1001);

    public FeedAdHolder(Activity activity, ViewGroup parent) {
        super(LayoutInflater.from(activity).inflate(R.layout.item_feed_ad, parent, false));
        // Attached to the inflated row once; bind only swaps the ad.
        adView.bind(activity, itemView);
    }

    @Override
    public void bind(PostVisitable item) {
        // The item must be a FeedAdPost, or the cast throws ClassCastException.
        adView.bindAd(((FeedAdPost) item).getAdHolder());
    }

    @Override
    public void onAttached() {
        adView.onExposed();
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onRecycled() {
        // Lets the ad view let go of the ad when the row is recycled.
        adView.onRecycled();
    }
}
