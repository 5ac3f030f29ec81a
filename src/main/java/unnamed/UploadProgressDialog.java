/*
 * Shows an upload overlay by adding an inflated view to the activity's R.id.rootView, then runs a
 * MediaUploader over a list of LocalMedia and updates the title and progress bar as events arrive.
 * startUpload shows the overlay and stores the list and uploader before doUpload reads them. On
 * success the uploaded media become an id list and a VideoSt list for the constructor's
 * UploadResultCallback; on failure the overlay is removed and a toast is shown. Separately,
 * startTimeout steps the bar with a counter on the constructor's Handler, and the cancel icon
 * removes the overlay and aborts the uploader.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.ui.media.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class UploadProgressDialog {

    private Activity activity;
    private Handler mHandler;
    private MediaUploader uploader;

    private View dialogView;

    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView cancelView;

    private Boolean showing = false;
    private boolean cancelled = false;
    /**
     * Only read for the initial label and not changed in this code, so that label always starts at
     * 1/N.
     */
    private int currentIndex = 0;
    /**
     * Step counter for startTimeout, reset each time it starts.
     */
    private int elapsedSeconds = 0;

    private ArrayList<LocalMedia> mediaList;
    private Runnable timeoutRunnable;

    private UploadResultCallback uploadCallback;

    public UploadProgressDialog(Activity activity, UploadResultCallback uploadCallback) {
        this.activity = activity;
        this.uploadCallback = uploadCallback;

        mHandler = new Handler();

        initViews();
        bindCancelListener();
    }

    private void initViews() {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.view_uploadmedia_progress_dialog, null);

        titleView = (TextView) dialogView.findViewById(R.id.tvUploadTitle);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pBarUpload);
        cancelView = (ImageView) dialogView.findViewById(R.id.ivCancel);
    }

    /**
     * The cancel tap removes the overlay and aborts the uploader if one was set; before
     * startUpload, uploader is null.
     */
    private void bindCancelListener() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancelled = true;
                if (uploader != null) {
                    uploader.abort();
                }
            }
        });

        // Setting even a null listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        dialogView.setOnClickListener(null);
    }

    /**
     * Removes any existing attachment first, because adding a view that already has a parent
     * throws IllegalStateException.
     */
    public void show() {
        if (isShowing()) {
            dismiss();
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup rootView = (ViewGroup) activity.findViewById(R.id.rootView);
        rootView.addView(dialogView, lp);
        showing = true;
    }

    public void dismiss() {
        ViewGroup rootView = (ViewGroup) activity.findViewById(R.id.rootView);
        rootView.removeView(dialogView);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * show runs first, and the list and uploader must be stored before doUpload, which reads both.
     */
    public void startUpload(ArrayList<LocalMedia> mediaList, MediaUploader uploader) {
        this.show();

        this.mediaList = mediaList;
        this.uploader = uploader;
        doUpload();
    }

    /**
     * The initial label takes its media kind from the first item only (type 1 is video, anything
     * else image), for example 正在上传 图片1/3 for three images, with the bar at 0 of 10.
     */
    private void doUpload() {

        StringBuilder progressStr = new StringBuilder();
        progressStr.append("正在上传 ");
        if (mediaList.get(0).type == 1) {
            progressStr.append("视频");
        } else {
            progressStr.append("图片");
        }
        progressStr.append(currentIndex + 1 + "/" + mediaList.size());
        updateProgress(progressStr.toString(), 10, 0);

        final int total = mediaList.size();

        uploader.upload(mediaList, "review", new MediaUploadCallback<LocalMedia>() {
            @Override
            public void onProgress(LocalMedia obj, long max, long progress) {
                StringBuilder progressStr = new StringBuilder();
                progressStr.append("正在上传 ");

                // Each event finds its own item by indexOf; events for objects not in the list are
                // dropped. max and progress are cast from long to int.
                int currentIndex = mediaList == null ? -1 : mediaList.indexOf(obj);
                if (currentIndex == -1) {
                    return;
                }

                if (obj.type == 1) {
                    progressStr.append("视频");
                } else {
                    progressStr.append("图片");
                }
                progressStr.append(currentIndex + 1 + "/" + total);
                updateProgress(progressStr.toString(), (int) max, (int) progress);
            }
        }, new unnamed.UploadResultCallback() {
            @Override
            public void onUploadSuccess(List<Long> picIds, List<Long> gifIds, ArrayList<LocalMedia> medias) {
                // The bar returns to 0 of 10 while the comment is being sent.
                updateProgress("正在发评论", 10, 0);

                ArrayList<Long> mediaIdList = new ArrayList<>();
                ArrayList<VideoSt> videoStArrayList = new ArrayList<>();

                // Type 1 items add both a VideoSt and an id, type 2 items add only an id, and
                // other types are skipped. A video's VideoSt type is 1 if its path contains the
                // path tag, 2 if its videoType is 2 and the path contains the cache tag, and 0
                // otherwise; it is left unset when the path is empty.
                for (LocalMedia media : medias) {
                    if (media.type == 1) {
                        VideoSt vst = new VideoSt();
                        vst.id = media.id;
                        if (!TextUtils.isEmpty(media.path)) {
                            String pLogTag = AccountManager.getPathConfig().getPathTag();
                            String pLogCacheTag = AccountManager.getPathConfig().getCachePathTag();
                            if (!TextUtils.isEmpty(pLogTag) && media.path.contains(pLogTag)) {
                                vst.type = 1;
                            } else if (media.videoType == 2
                                    && !TextUtils.isEmpty(pLogCacheTag) && media.path.contains(pLogCacheTag)) {
                                vst.type = 2;
                            } else {
                                vst.type = 0;
                            }
                        }
                        videoStArrayList.add(vst);
                        mediaIdList.add(media.id);
                    } else if (media.type == 2) {
                        mediaIdList.add(media.id);
                    }
                }

                // The overlay stays visible after success, and the message is null.
                uploadCallback.onUploadFinished(true, mediaIdList, videoStArrayList, null);
            }

            @Override
            public void onUploadFailure(Throwable thr) {
                // A failure never reaches uploadCallback; the user sees the specific duration
                // message only when the error text contains that phrase.
                dismiss();
                String message = thr.getMessage();

                if (!TextUtils.isEmpty(message) && message.contains("上传视频不能超过15分钟")) {
                    ToastUtil.show("上传视频不能超过15分钟");
                } else {
                    ToastUtil.show("上传失败");
                }
            }
        });
    }

    /**
     * A null title keeps the current text, while max and progress are always applied.
     */
    public void updateProgress(String title, int max, int progress) {
        if (title != null) {
            titleView.setText(title);
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /**
     * Each run increments the counter; while it is at most 30, the bar shows counter/30 and the
     * runnable re-posts itself with no delay. The 31st run removes the overlay and calls
     * onTimeout.
     */
    public void startTimeout(final UploadTimeoutCallback timeoutCallback) {
        elapsedSeconds = 0;
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                if (elapsedSeconds <= 30) {
                    progressBar.setMax(30);
                    progressBar.setProgress(elapsedSeconds);
                    mHandler.post(timeoutRunnable);
                } else {
                    UploadProgressDialog.this.dismiss();
                    timeoutCallback.onTimeout();
                }
            }
        };
        mHandler.post(timeoutRunnable);
    }

    public interface UploadResultCallback {
        void onUploadFinished(boolean success, ArrayList<Long> mediaIdList, ArrayList<VideoSt> videoStArrayList, String message);
    }

    public interface UploadTimeoutCallback {
        void onTimeout();
    }
}
