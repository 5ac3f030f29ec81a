/*
 * Inflates a panel into a caller-supplied container and tracks whether it is showing by whether
 * its view is non-null. show wires every button and then attaches the view; each button first
 * calls dismiss, which detaches the view, clears both fields and tells the listener, and then does
 * its own action. The feedback path opens a reason picker and posts the chosen reason to the media
 * service, answering with a toast either way.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.media.MediaService;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.component.FeedbackDialog;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The media browser's panel over the page: share the medium, download it and, for a video, send
 * feedback on it with one of the feedback dialog's reasons. A tap outside closes it.
 */
public class SharePanel {

    public interface Listener {
        void onShow();

        void onDismiss();

        void onDownloadClick();
    }

    private Listener listener;
    private ViewGroup root;
    private View view;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return view != null;
    }

    public void show(final Activity activity, ViewGroup root, final PostDataBean post, final Media media) {
        // A second show is ignored, as is a call without a container or medium, and no listener is
        // told in those cases.
        if (view != null || root == null || media == null) {
            return;
        }
        this.root = root;
        // Inflated without attaching, so it is added only after all clicks are wired, and onShow
        // follows the add.
        view = LayoutInflater.from(activity).inflate(R.layout.view_media_share_panel, root, false);
        // A tap on the panel's root that no button takes closes the panel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.share_panel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no post, the type and id go as 0; the last argument is true when the medium
                // has no video.
                ShareHelper.shareFromMedia(activity, post == null ? 0 : post.c_type,
                        post == null ? 0 : post._id, media, media.getVideo() == null);
            }
        });
        view.findViewById(R.id.share_panel_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDownloadClick();
                }
            }
        });
        View feedback = view.findViewById(R.id.share_panel_feedback);
        // Shown only for a video in a FragmentActivity, which is what lets the click below cast
        // the activity and read the video unchecked.
        feedback.setVisibility(media.getVideo() != null && activity instanceof FragmentActivity ? View.VISIBLE : View.GONE);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showFeedback((FragmentActivity) activity, post, media);
            }
        });
        view.findViewById(R.id.share_panel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(view);
        if (listener != null) {
            listener.onShow();
        }
    }

    public void dismiss() {
        // Returns at once when not showing, so onDismiss is told at most once per show.
        if (view == null) {
            return;
        }
        root.removeView(view);
        view = null;
        root = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private static void showFeedback(FragmentActivity activity, final PostDataBean post, final Media media) {
        // Copied into an ArrayList, the type FeedbackDialog.newInstance takes.
        ArrayList<String> reasons = new ArrayList<>(Arrays.asList(
                activity.getResources().getStringArray(R.array.video_feedback_reasons)));
        FeedbackDialog.newInstance(reasons, new FeedbackDialog.ReasonCallback() {
            @Override
            public void onReasonSelected(String reason) {
                sendFeedback(post, media, reason);
            }
        }).show(activity.getSupportFragmentManager(), "video_feedback");
    }

    private static void sendFeedback(PostDataBean post, Media media, String reason) {
        // A blank reason stops here with a prompt and sends nothing.
        if (reason == null || reason.trim().isEmpty()) {
            ToastUtil.show("请选择反馈原因");
            return;
        }
        // pid and rid go as 0 when the post or the medium's comment is missing; the reason is sent
        // trimmed.
        JSONObject body = CommentApi.body("pid", post == null ? 0 : post._id, "vid", media.getVideo().id,
                "rid", media.comment == null ? 0 : media.comment.commentId, "reason", reason.trim());
        // Results are observed on the main thread, where the toasts are shown.
        ApiClient.create(MediaService.class).videoFeedback(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(JSONObject result) {
                        ToastUtil.show("感谢你的反馈");
                    }
                });
    }
}
