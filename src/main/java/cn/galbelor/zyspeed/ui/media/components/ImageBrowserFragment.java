/*
 * Shows one image of a media browsing pager with zoom, drag-to-dismiss and a load progress
 * overlay. newInstance stores the Media and its page index in the arguments. After ButterKnife
 * binds the views in onCreateView, onViewCreated reads the index and looks the Media up in the
 * data provider's metadata list. It then passes original and thumbnail URIs to the BigImageView,
 * which sits inside the DragZoomLayout. Load callbacks toggle the round progress overlay and
 * forward start and finish to the base class, while zoom and transform callbacks drive the enter
 * and exit animations and finish the host activity once an exit completes.
 */
package cn.galbelor.zyspeed.ui.media.components;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.widget.RoundProgressBar;
import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jude.swipbackhelper.DragZoomLayout;
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import java.io.File;

import unnamed.BaseMediaFragment;
import unnamed.ImageUrls;
import unnamed.ImageViewCallback;
import unnamed.MediaDataProvider;
import unnamed.StatusBarHelper;
import unnamed.WebImage;
import unnamed.WindowUtils;

public class ImageBrowserFragment extends BaseMediaFragment implements EnterAndExitZoomLayout.ZoomListener {

    @BindView(R.id.dragZoomLayout)
    DragZoomLayout dragZoomLayout;

    @BindView(R.id.zoomImageView)
    BigImageView zoomImageView;
    @BindView(R.id.roundPBar)
    RoundProgressBar progressView;

    @BindView(R.id.ivProgressBg)
    ImageView progressBackground;

    private long mediaId;

    /**
     * Both keys are read back later: INDEX_KEY in onViewCreated, and MEDIA_KEY in getMediaId and
     * getMediaTag.
     */
    public static ImageBrowserFragment newInstance(int index, Media media) {
        ImageBrowserFragment fragment = new ImageBrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("MEDIA_KEY", media);
        arguments.putInt("INDEX_KEY", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getFileExtension() {
        return "jpg";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_browser_image, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the window is immersive the content starts at the top edge, so the image is pushed
        // down by the status bar height read from the window.
        Window window = getActivity().getWindow();
        if (StatusBarHelper.getInstance().isImmersive(window)) {
            Rect statusBarLoc = WindowUtils.getStatusBarRect(window);
            zoomImageView.setPadding(0, statusBarLoc.height(), 0, 0);
        }

        zoomImageView.setInitScaleType(3);

        SubsamplingScaleImageView imageView = zoomImageView.getImageView();
        imageView.setZoomEnabled(true);

        zoomImageView.setOptimizeDisplay(false);
        // Loader callbacks can arrive after the view is gone, so each UI change is guarded by
        // getView and isAdded, while the base-class hooks onLoadStart and onLoadFinish are called
        // either way.
        zoomImageView.setProgressIndicator(new ImageViewCallback() {
            @Override
            public void onStart() {
                if (getView() != null && isAdded()) {
                    progressView.setVisibility(View.VISIBLE);
                    progressBackground.setVisibility(View.VISIBLE);
                }

                ImageBrowserFragment.this.onLoadStart();
            }

            @Override
            public void onProgress(int progress) {
                if (getView() != null && isAdded()) {
                    progressView.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                ImageBrowserFragment.this.onLoadFinish();

                if (getView() != null && isAdded()) {
                    progressView.setVisibility(View.GONE);
                    progressBackground.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRetry() {
                // Retry only re-enables dragging, and the null check covers a retry that arrives
                // after unbind has cleared the field.
                if (dragZoomLayout != null) {
                    dragZoomLayout.setDragEnable(true);
                }
            }

            @Override
            public View createPlaceholder(BigImageView view) {
                return null;
            }
        });

        // Without arguments, a provider or metadata, the viewer stays configured but no image is
        // ever set.
        if (getArguments() == null) {
            return;
        }

        int curIndex = getArguments().getInt("INDEX_KEY");

        MediaDataProvider dataProvider = getDataProvider();

        if (dataProvider == null) return;

        MediaMetaData metaData = dataProvider.getMetaData();

        if (metaData == null) return;

        // The index is clamped to the last entry, so index 5 with 3 items shows item 2.
        Media media = metaData.mediaList.get(Math.min(curIndex, metaData.mediaList.size() - 1));
        // A null entry cannot be shown, so the whole browser activity is closed.
        if (media == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // Caching the id here means getMediaId skips its argument lookup afterwards.
        mediaId = media.mediaId;

        // Both branches use a center-inside minimum scale; long images differ only in thumbnail
        // scale and in a lower up-dismiss threshold of 0.2.
        if (media.isLongImage()) {
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            zoomImageView.setThumbnailViewScale(6);
            dragZoomLayout.setUpDismissPercent(0.2f);
        } else {
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            zoomImageView.setThumbnailViewScale(5);
        }

        //宽高比
        float wHRatio = (float) media.getWidth() / (float) media.getHeight();
        // This is float division, so 1080 by 1920 gives 0.5625, and a zero height yields Infinity
        // or NaN rather than an exception.
        zoomImageView.setWidthAndHeightRatio(wHRatio);

        // The third argument is 1 only for a single-item list whose tag is not review in any
        // letter case, and 0 otherwise.
        WebImage originalImage = ImageUrls.getUrl(media.mediaId, media.image,
                (dataProvider.getMetaData().mediaList.size() == 1 && !"review".equalsIgnoreCase(media.tag)) ? 1 : 0);

        // Mode 2 gives the thumbnail location; an existing local path becomes a file URI, and
        // anything else is parsed as given.
        String locUrl = ImageUrls.getUrl(media.mediaId, media.image, 2).getUrl();

        Uri thumbnailUri = null;
        if (new File(locUrl).exists()) {
            thumbnailUri = Uri.parse("file://" + locUrl);
        } else {
            thumbnailUri = Uri.parse(locUrl);
        }

        // The thumb rect comes from the image's viewRect and is skipped when image is null, while
        // the ratio and content view are set regardless before the URIs are loaded.
        if (media.image != null) {
            dragZoomLayout.setThumbRect(media.image.viewRect);
        }
        dragZoomLayout.setWidthAndHeightRatio(wHRatio);
        dragZoomLayout.setContentView(zoomImageView);
        zoomImageView.setImageUris(Uri.parse(originalImage.getUrl()), thumbnailUri);

        // Long press opens sharing only inside MediaBrowseActivity, but it consumes the event in
        // every case.
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MediaBrowseActivity) {
                    ((MediaBrowseActivity) activity).openShare();
                }

                return true;
            }
        });

        // Both callbacks act only on STATE_OUT. onTransformStart forwards it to the host activity
        // and onTransformEnd finishes the activity.
        dragZoomLayout.setOnTransformListener(new EnterAndExitZoomLayout.TransformListener() {
            @Override
            public void onTransformStart(EnterAndExitZoomLayout.Status status) {
                if (status == EnterAndExitZoomLayout.Status.STATE_OUT) {
                    if (getActivity() != null && getActivity() instanceof MediaBrowseActivity) {
                        ((MediaBrowseActivity) getActivity()).onZoomStatusChanged(status);
                    }
                }
            }

            @Override
            public void onTransformEnd(EnterAndExitZoomLayout.Status status) {
                if (status == EnterAndExitZoomLayout.Status.STATE_OUT) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

        });
    }

    /**
     * Zero is treated as unset, so the id is read lazily from MEDIA_KEY, and a Media whose id
     * really is 0 is looked up again on each call.
     */
    @Override
    public long getMediaId() {
        if (mediaId == 0) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                Media media = arguments.getParcelable("MEDIA_KEY");
                if (media != null) {
                    mediaId = media.mediaId;
                }
            }
        }

        return mediaId;
    }

    @Override
    public String getMediaTag() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Media media = arguments.getParcelable("MEDIA_KEY");
            if (media != null) {
                return media.tag;
            }
        }

        return null;
    }

    @Override
    public void onEnter() {
        if (dragZoomLayout == null) return;
        dragZoomLayout.startEnter();
    }

    @Override
    public void onAlphaChanged(int alpha) {
        if (dragZoomLayout == null) return;
        dragZoomLayout.startExit();
    }

    /**
     * These setters do nothing before the views are bound, so they must be called after
     * onCreateView.
     */
    public void setOnDragListener(DragZoomLayout.DragListener dragListener) {
        if (dragZoomLayout != null) {
            dragZoomLayout.setOnDragListener(dragListener);
        }
    }

    public void setOnGestureScrollListener(BigImageView.GestureScrollListener gestureScrollListener){
        if (zoomImageView != null){
            zoomImageView.setOnGestureScrollListener(gestureScrollListener);
        }
    }
}
