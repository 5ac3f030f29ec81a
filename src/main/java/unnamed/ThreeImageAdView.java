/*
 * Binds a feed ad that shows up to three cover images into a recycled list item, building on the
 * base view holder's shared views and fields. bind looks up the extra views; bindClickables then
 * gets the SDK ad from the info's wrapper, registers click and show callbacks that report through
 * AdLogger, and sets up the download button. For interaction type 4 it also installs a download
 * listener that keeps the button label and progress text up to date. bindCover sizes the three
 * square covers and loads each image. onExposed and onScrolled report exposure only for an info
 * that bindClickables has stored in adInfoRef.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 信息流三图广告
 */

public class ThreeImageAdView extends BaseAdViewHolder {

    /**
     * The three cover slots, in display order; coverViews holds them in the same order so image
     * index i lands in slot i.
     */
    protected SimpleDraweeView cover1;
    protected SimpleDraweeView cover2;
    protected SimpleDraweeView cover3;
    protected TextView downloadProgress;
    protected ImageView downloadArrow;
    /**
     * Counts onDownloadActive callbacks on this holder; its value mod 3 sets how many dots follow
     * the downloading label.
     */
    private int animationTick = 0;

    /**
     * bind appends the three covers here on each call; bindCover walks it by index against the
     * ad's image list.
     */
    protected LinkedList<SimpleDraweeView> coverViews = new LinkedList<>();
    /**
     * Reset in every bindClickables call and set again only for interaction type 4.
     */
    private TTAppDownloadListener downloadListener = null;

    public ThreeImageAdView(int sourceType) {
        super(sourceType);
    }

    @Override
    public void bind(Activity activity, View itemView) {
        super.bind(activity, itemView);
        // The base class's cover view is used as the first of the three slots.
        cover1 = ad_cover;
        cover2 = itemView.findViewById(R.id.ad_cover2);
        cover3 = itemView.findViewById(R.id.ad_cover3);
        downloadProgress = itemView.findViewById(R.id.download_progress);
        downloadArrow = itemView.findViewById(R.id.download_arrow);

        coverViews.add(cover1);
        coverViews.add(cover2);
        coverViews.add(cover3);
    }

    @Override
    public void bindClickables(AdBasicInfo info, List<View> clickViewList, List<View> creativeViewList) {
        // adCore is cast to FeedAdWrapper, so infos must carry that wrapper. A missing wrapper or
        // a collected SDK ad hides the whole item instead of binding old data.
        FeedAdWrapper adWrapper = (FeedAdWrapper) info.adCore;
        if (adWrapper == null) {
            setItemVisible(false);
            return;
        }
        TTFeedAd feedAd = adWrapper.feedAdRef.get();
        if (feedAd == null) {
            setItemVisible(false);
            return;
        }
        setItemVisible(true);

        // Held weakly so the holder does not keep the info alive; onExposed and onScrolled report
        // nothing once it is cleared.
        adInfoRef = new WeakReference<>(info);

        // Sent with every action report below, so reports carry whether the ad uses image mode 5.
        final boolean isVideoCaptured = feedAd.getImageMode() == 5;

        // The media container and the two extra covers are added to the caller's click views, so a
        // tap on any of the three images reaches the SDK as a normal click.
        clickViewList.add(media_container);
        clickViewList.add(cover2);
        clickViewList.add(cover3);
        feedAd.registerViewForInteraction((ViewGroup) itemView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AdLogger.reportAdAction(1025, sourceSlot, isVideoCaptured, info);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // A creative click on a type 3 ad reports the same action code as a plain click;
                // other types report a separate code.
                if (ad.getInteractionType() == 3) {
                    AdLogger.reportAdAction(1025, sourceSlot, isVideoCaptured, info);
                } else {
                    AdLogger.reportAdAction(1020, sourceSlot, isVideoCaptured, info);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                AdLogger.reportAdAction(1004, sourceSlot, isVideoCaptured, info);
            }
        });

        // Cleared first so a holder rebound to an ad without downloads keeps no reference to the
        // previous ad's listener.
        downloadListener = null;
        // The download row shows only for a type 4 ad whose showdownloadbtn is 1; otherwise both
        // views are GONE, but the button text is still set below.
        if (feedAd.getInteractionType() == 4 && info.showdownloadbtn == 1) {
            ad_container.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
        } else {
            ad_container.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
        }
        link_title.setVisibility(View.GONE);
        switch (feedAd.getInteractionType()) {
            case 2:
            case 3:
                setDownloadButton("查看详情", null, null);
                break;
            case 4:
                // activity comes from the base class and may be null; the SDK gets it only when it
                // is present.
                if (activity != null) {
                    feedAd.setActivityForDownloadApp(activity);
                }
                setDownloadButton("立即下载", null, "下载");
                downloadListener = new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // SDK callbacks can arrive after the item is rebound; isBoundTo drops the
                        // update once this holder shows another info, so a recycled item keeps its
                        // own label.
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadButton("立即下载", null, "立即下载");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        String separator = "";
                        if (totalBytes <= 0) {
                            separator += " 0%";
                        } else {
                            // Integer percent: 250 of 1000 bytes gives 25%. A total of zero or
                            // less shows 0% instead of dividing by zero.
                            separator += currBytes * 100 / totalBytes + "%";
                        }
                        setDownloadButton("下载暂停 ", separator, "下载暂停");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadButton("重新下载", null, "重新下载");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        StringBuilder text = new StringBuilder("下载中");
                        StringBuilder progressText = new StringBuilder("");
                        if (totalBytes <= 0) {
                            progressText.append(" 0%");
                        } else {
                            progressText.append(" " + currBytes * 100 / totalBytes + "%");
                        }
                        // Tick 1 gives one dot, tick 2 gives two and tick 3 gives none, so the
                        // dots cycle with each progress callback.
                        animationTick++;
                        for (int i = 0; i < (animationTick % 3); i++) {
                            text.append(".");
                        }
                        setDownloadButton(text.toString(), progressText.toString(), "下载中");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadButton("点击打开", null, "点击打开");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadButton("点击安装", null, "点击安装");
                    }
                };
                feedAd.setDownloadListener(downloadListener);
                break;
            case 5:
                setDownloadButton("立即拨打", null, null);
                break;
            default:
                setDownloadButton("查看详情", null, null);
                // Unknown interaction types fall back to the details label and also show a toast.
                ToastUtil.show("交互类型异常");
        }
        setDownloadButton("立即下载", null, "立即下载");

    }

    @Override
    public void bindCover(AdBasicInfo info, SimpleDraweeView simpleDraweeView) {
        FeedAdWrapper adWrapper = (FeedAdWrapper) info.adCore;
        if (adWrapper == null) {
            setItemVisible(false);
            return;
        }
        TTFeedAd feedAd = adWrapper.feedAdRef.get();
        if (feedAd == null) {
            setItemVisible(false);
            return;
        }

        resizeCoverViews();

        // Slots beyond the image count are hidden: with two images, slots 0 and 1 show and slot 2
        // is GONE. A null or empty list leaves every slot as it was.
        if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
            for (int i = 0; i < coverViews.size(); i++) {
                if (i < feedAd.getImageList().size()) {
                    //原生三图
                    coverViews.get(i).setVisibility(View.VISIBLE);
                    TTImage image = feedAd.getImageList().get(i);
                    // A null or invalid image leaves its slot visible with whatever request it had
                    // before.
                    if (image != null && image.isValid()) {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image.getImageUrl())).build();
                        coverViews.get(i).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        coverViews.get(i).setImageRequest(imageRequest);
                    }
                } else {
                    coverViews.get(i).setVisibility(View.GONE);
                }
            }
        }
        // 释放持有的广告对象
        adWrapper.feedAd = null;
    }

    /**
     * Splits the screen width, less 74dp of margin and 4dp of gaps, into three equal squares. At
     * 1080px and density 3 that is (1080 - 222 - 12) / 3 = 282px each.
     */
    private void resizeCoverViews() {
        int width = (DensityUtil.getScreenWidth() - DensityUtil.dp2px(74) - DensityUtil.dp2px(4)) / 3;

        for (SimpleDraweeView coverView : coverViews) {
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = width;
            }
            // Setting the params again makes the new size take effect on the next layout pass.
            coverView.setLayoutParams(params);
        }
    }

    /**
     * The tag is stored on the button with its text. A non-empty progressText shows the progress
     * view and hides the arrow; null or empty shows the arrow instead.
     */
    protected void setDownloadButton(String text, String progressText, String tag) {
        if (download != null) {
            download.setText("" + text);
            download.setTag(tag);
        }

        if (downloadProgress != null) {
            if (!TextUtils.isEmpty(progressText)) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setText("" + progressText);
                downloadArrow.setVisibility(View.GONE);
            } else {
                downloadProgress.setVisibility(View.GONE);
                downloadArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports ad_stock whenever the info is still reachable, and ad_impression only when the
     * wrapper is also valid. For sourceType 1002 it then calls onScrolled with 70, which clears
     * the threshold of 50 and reports a view impression at once.
     */
    @Override
    public void onExposed() {
        //曝光上报
        if (adInfoRef != null && adInfoRef.get() != null) {
            AdBasicInfo info = adInfoRef.get();
            AdEventReporter.report("ad_stock", source, info);
            FeedAdWrapper adWrapper = (FeedAdWrapper) info.adCore;
            if (adWrapper != null && adWrapper.isValid()) {
                AdEventReporter.report("ad_impression", source, info);
            }
        }
        if (1002 == sourceType) {
            onScrolled(70);//假设可见度70
        }
    }

    /**
     * These base hooks do nothing here; the button changes only through setDownloadButton calls in
     * bindClickables and the download listener.
     */
    @Override
    public void refreshDownloadButton() {
        //do nothing
    }

    @Override
    public void resetDownloadButton() {
        //do nothing
    }

    @Override
    public void playDownloadAnimation() {
        //do nothing
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
    }

    @Override
    public void onScrolled(int visibility) {
        super.onScrolled(visibility);

        // The base class still receives every value. At 50 or above a view impression is reported
        // for a valid wrapper, so each such call reports again.
        if (visibility < 50) { //可见度低于50，不上报
            return;
        }

        if (adInfoRef != null && adInfoRef.get() != null) {
            AdBasicInfo info = adInfoRef.get();
            FeedAdWrapper adWrapper = (FeedAdWrapper) info.adCore;
            if (adWrapper != null && adWrapper.isValid()) {
                AdEventReporter.report("ad_view_impression", source, info);
            }
        }
    }
}
