/*
 * Binds a feed ad into a recycled list item as a single SDK video view or one large image,
 * building on the base view holder. bindClickables gets the SDK ad from the info's wrapper,
 * registers click and show callbacks that report through AdLogger, and sets the download button's
 * visibility from sourceType and the interaction type. For type 4 it installs a download listener
 * that writes the progress into the button label. bindCover chooses the video container for image
 * mode 5 or the image view for mode 3 and sizes it. onExposed and onScrolled report exposure for
 * the info that bindClickables saved.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.izuiyou.network.receiver.NetworkMonitor;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 信息流视频/大图广告
 */

public class VideoAdView extends BaseAdViewHolder {

    /**
     * Holds the SDK video view for image mode 5; it is found in bind, so bind must run before
     * bindCover.
     */
    FrameLayout videoContainer;

    /**
     * Reset in every bindClickables call and set again only for interaction type 4.
     */
    private TTAppDownloadListener downloadListener = null;

    public VideoAdView(int sourceType) {
        super(sourceType);
    }

    @Override
    public void bind(Activity activity, View itemView) {
        super.bind(activity, itemView);

        videoContainer = itemView.findViewById(R.id.video_container);
    }

    @Override
    public void bindClickables(AdBasicInfo info, List<View> clickViewList, List<View> creativeViewList) {
        // A missing wrapper or a collected SDK ad hides the item instead of binding old data; the
        // cast requires a FeedAdWrapper in adCore.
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

        // Held weakly so the holder does not keep the info alive; the exposure methods report
        // nothing once it is cleared.
        adInfoRef = new WeakReference<>(info);

        final boolean isVideoCaptured = feedAd.getImageMode() == 5;

        // Only the video container is added; any other click targets come from the caller's lists.
        clickViewList.add(videoContainer);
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

        downloadListener = null;
        // For sourceType 1001 the button also needs showdownloadbtn set to 1; for other sources
        // any type 4 ad shows it.
        if (1001 == sourceType) {
            if (feedAd.getInteractionType() == 4 && info.showdownloadbtn == 1) {
                download.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.GONE);
            }
        } else {
            if (feedAd.getInteractionType() == 4) {
                download.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.GONE);
            }
        }
        switch (feedAd.getInteractionType()) {
            case 2:
            case 3:
                setDownloadText("查看详情", null);
                break;
            case 4:
                if (activity != null) {
                    feedAd.setActivityForDownloadApp(activity);
                }
                setDownloadText("立即下载", "下载");
                downloadListener = new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // isBoundTo drops late SDK callbacks once this holder has been rebound to
                        // another info.
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadText("立即下载", "立即下载");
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
                            // The percent goes into the button label itself: 30 of 120 bytes gives
                            // 25%, and a total of zero or less gives 0%.
                            separator += currBytes * 100 / totalBytes + "%";
                        }
                        setDownloadText("下载暂停 " + separator, "下载暂停");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadText("重新下载", "重新下载");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        String text = "";
                        // 600 of 800 bytes gives a label ending in 75%; unlike the three-image
                        // holder, no dots are added.
                        if (totalBytes <= 0) {
                            text = "下载中 0%";
                        } else {
                            text = "下载中 " + currBytes * 100 / totalBytes + "%";
                        }
                        setDownloadText(text, "下载中");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadText("点击打开", "点击打开");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!isBoundTo(info)) {
                            return;
                        }
                        setDownloadText("点击安装", "点击安装");
                    }
                };
                feedAd.setDownloadListener(downloadListener);
                break;
            case 5:
                setDownloadText("立即拨打", null);
                break;
            default:
                setDownloadText("查看详情", null);
                // Unknown interaction types fall back to the details label and also show a toast.
                ToastUtil.show("交互类型异常");
        }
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

        // Image mode 5 shows an SDK video view and mode 3 loads the first image; any other mode
        // leaves the visibility of both views unchanged.
        if (feedAd.getImageMode() == 5) {
            simpleDraweeView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            if (info.adCore != null) {
                // Clearing first keeps a single child when a recycled item is rebound. The first
                // argument is true only when the info's autoplay is 1 and Wi-Fi is connected.
                videoContainer.removeAllViews();
                View videoView = feedAd.getAdView(info.autoplay == 1 && NetworkMonitor.isWifiConnected(), true);
                // A view that already has a parent is not added, because an Android view can have
                // only one parent.
                if (videoView != null && videoView.getParent() == null) {
                    videoContainer.addView(videoView);
                }
                // The container is resized even when no view was added.
                resizeVideoContainer();
            }
        } else if (feedAd.getImageMode() == 3) {
            videoContainer.setVisibility(View.GONE);
            simpleDraweeView.setVisibility(View.VISIBLE);
            //单张大图
            if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
                TTImage image = feedAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image.getImageUrl())).build();
                    simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    simpleDraweeView.setImageRequest(imageRequest);
                    // Width to height of 1.78, the same ratio resizeVideoContainer uses for the
                    // video.
                    simpleDraweeView.setAspectRatio(1.78f);
                }
            }
        }
        // 释放持有的广告对象
        adWrapper.feedAd = null;
    }

    private void resizeVideoContainer() {
        // Screen width less 74dp, with the height derived from it: at 1080px and density 3 the
        // width is 858 and the height is (int) 482.02 = 482.
        int width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(74);
        int height = (int) (width * 1.0 / 1.78f);

        // A container without params gets new FrameLayout params; otherwise its existing params
        // are changed in place and the view is invalidated.
        if (videoContainer.getLayoutParams() == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            videoContainer.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.height = height;
            params.width = width;
            videoContainer.invalidate();
        }
    }

    /**
     * Reports ad_stock whenever the info is reachable, and ad_impression only when the wrapper is
     * valid. For sourceType 1002 it calls onScrolled with 70, which reports a view impression at
     * once.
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

    @Override
    public void onRecycled() {
        super.onRecycled();
    }

    @Override
    public void onScrolled(int visibility) {
        super.onScrolled(visibility);

        // The base class still receives every value. At 50 or above each call reports a view
        // impression again for a valid wrapper.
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
