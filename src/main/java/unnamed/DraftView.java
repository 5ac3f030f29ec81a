/*
 * A list row for one post draft: it shows a cover image, a status line, an error line, a progress
 * bar and delete and retry buttons, and follows the draft's upload through a PublishCallback
 * registered with PublishTaskManager. The constructor inflates the row, registers the callback,
 * seeds the progress and then draws cover and status from the DraftData. Retry re-registers the
 * callback and restarts publishing; delete asks for confirmation and removes both the draft and
 * the row. The callback rewrites the status while publishing, removes the row on success and
 * redraws status from the returned data on error.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.widget.HorizontalProgressView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

@SuppressLint("ViewConstructor")
public class DraftView extends RelativeLayout {

    private WebImageView coverView;
    private AppCompatTextView statusText;
    private AppCompatTextView infoText;
    private AppCompatImageView deleteButton;
    private AppCompatImageView retryButton;
    private HorizontalProgressView progressView;

    /**
     * The draft this row was built for; passed again when retry re-registers the callback.
     */
    private DraftData draft;

    public DraftView(Context context, final DraftData draftData) {
        super(context);
        inflate(context, R.layout.item_draft, this);
        coverView = (WebImageView) findViewById(R.id.draft_icon);
        statusText = (AppCompatTextView) findViewById(R.id.draft_status);
        infoText = (AppCompatTextView) findViewById(R.id.draft_info);
        deleteButton = (AppCompatImageView) findViewById(R.id.draft_delete);
        retryButton = (AppCompatImageView) findViewById(R.id.draft_retry);
        progressView = (HorizontalProgressView) findViewById(R.id.draft_progress);

        draft = draftData;
        // callback is a field initializer, and those run after super() but before the rest of this
        // constructor, so it already exists here.
        PublishTaskManager.registerCallback(draft, callback);
        // Seeds the bar with the progress the manager already holds for this draft, so a row built
        // mid-upload shows its current progress.
        progressView.setProgress(PublishTaskManager.getProgress(draftData));
        updateCover(draftData);
        updateStatus(draftData);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is refused with a toast while DraftPublisher reports a publish in
                // progress; the row is left unchanged.
                if (!DraftPublisher.isPublishing()) {
                    PublishTaskManager.registerCallback(draft, callback);
                    // The callback is registered again and the retry button hidden before
                    // publishing starts, so this run's updates reach the row.
                    retryButton.setVisibility(GONE);
                    DraftPublisher.publish(draftData);
                } else {
                    ToastUtil.show("发布中，请稍等");
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs confirmation; on OK the draft is deleted and this row removes
                // itself from its parent, if it has a ViewGroup parent.
                AlertDialogView.showDialog("提示", "确认放弃发布吗？", DialogHost.findActivity(v.getContext()), new AlertDialogView.AlertCallback() {
                    @Override
                    public void onResult(boolean action) {
                        if (action) {
                            DraftPublisher.delete(draftData);
                            if (getParent() instanceof ViewGroup) {
                                ((ViewGroup) getParent()).removeView(DraftView.this);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Handed to PublishTaskManager; updates this row's views as the upload runs.
     */
    PublishCallback callback = new PublishCallback() {

        @Override
        public void onStart() {
            statusText.setText("正在发布");
            infoText.setVisibility(GONE);
        }

        @Override
        public void onProgress(int percent) {
            if (statusText != null) {
                statusText.setText("正在发布");
                infoText.setVisibility(GONE);
            }
            if (progressView != null) {
                progressView.setProgress(percent);
            }
        }

        @Override
        public void onSuccess(PostDataBean bean) {
            if (statusText != null) {
                statusText.setText("发布成功");
                infoText.setVisibility(GONE);
            }
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(DraftView.this);
            }
        }

        @Override
        public void onError(Throwable e, DraftData data) {
            // Errors redraw status and error line from the draft data the publisher passes back,
            // then show the error as a toast.
            updateStatus(data);
            ErrorToaster.show(getContext(), e, false);
        }
    };

    /**
     * Maps the status code to text and buttons: 0 shows delete only, 1 and 16 hide both, any other
     * value shows both, so a failed draft can be retried or dropped. INVISIBLE keeps the buttons'
     * space, so the row does not shift.
     */
    private void updateStatus(DraftData data) {
        if (data.status == 0) {
            statusText.setText("等待发布……");
            retryButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(VISIBLE);
        } else if (data.status == 1) {
            statusText.setText("正在发布");
            retryButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
        } else if (data.status == 16) {
            statusText.setText("发布成功");
            retryButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
        } else {
            statusText.setText("发布失败");
            retryButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
        }

        // A negative error code with a message shows the message and code, e.g. message "X" and -3
        // give "X[-3]"; any other code goes through DraftPublisher.describeError, and an empty
        // result hides the line.
        String errorInfo = null;
        if (data.error < 0 && !TextUtils.isEmpty(data.errorMessage)) {
            errorInfo = data.errorMessage + "[" + data.error + "]";
        } else {
            errorInfo = DraftPublisher.describeError(data.error);
        }
        if (TextUtils.isEmpty(errorInfo)) {
            infoText.setVisibility(GONE);
        } else {
            infoText.setVisibility(VISIBLE);
            infoText.setText(errorInfo);
        }
    }

    /**
     * Chooses the cover. With media: error 4 shows the no-resource icon; otherwise the first local
     * file, or with mediaType 2 the first uploaded image by id, else the first media's path or a
     * generic icon. Without media, vote options, a vote or link, or nothing each get a fixed icon.
     */
    private void updateCover(DraftData draftData) {
        if (draftData.medias != null && !draftData.medias.isEmpty()) {
            if (draftData.error == 4) {
                coverView.setImageResource(R.drawable.ic_draft_no_resource);
            } else {
                boolean setFlag = false;
                for (LocalMedia media : draftData.medias) {
                    // Media with id below 1 and a path counts as local; the loop stops at the
                    // first usable image in list order.
                    if (media.id < 1 && !TextUtils.isEmpty(media.path)) {
                        // 找到第一张本地图片
                        setFlag = true;
                        loadCover(coverView, media.path);
                        break;
                    } else if (draftData.mediaType == 2) {
                        long imageId = media.id;
                        if (imageId > 0) {
                            //  找到第一张远程图片
                            coverView.setWebImage(ImageUrls.getUrl(imageId));
                            setFlag = true;
                            break;
                        }
                    }
                }
                if (!setFlag) {
                    // 未找到封面图片时使用第一个媒体的本地路径
                    LocalMedia localMedia = draftData.medias.get(0);
                    if (!TextUtils.isEmpty(localMedia.path)) {
                        loadCover(coverView, localMedia.path);
                    } else {
                        coverView.setImageResource(R.drawable.ic_post_draft);
                    }
                }
            }
        } else if (draftData.voteOptions != null && !draftData.voteOptions.isEmpty()) {
            coverView.setImageResource(R.drawable.ic_vote_draft);
        } else if (draftData.vote != null || !TextUtils.isEmpty(draftData.link)) {
            coverView.setImageResource(R.drawable.ic_link_draft);
        } else {
            coverView.setImageResource(R.drawable.ic_post_draft);
        }
    }

    /**
     * Loads a local file through Fresco, decoded down to 240x240, reusing the view's old
     * controller. Corners are rounded 4dp by painting an overlay in color CB over them, so the
     * rounding blends only on a background of that color.
     */
    private void loadCover(WebImageView coverView, String path) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(240, 240))
                .setProgressiveRenderingEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setRequestPriority(Priority.MEDIUM)
                .build();
        // 构建Controller
        coverView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setOldController(coverView.getController()))
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .setTapToRetryEnabled(false)
                .build());
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dp2px(4))
                .setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR)
                .setOverlayColor(ResourceHelper.getInstance().getColor(R.color.CB));
        GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.ic_draft_no_resource);
        hierarchy.setRoundingParams(roundingParams);
    }
}
