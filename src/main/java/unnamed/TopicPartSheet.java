/*
 * A bottom sheet overlay, added to the activity's content root, that lists a topic's parts and
 * moves a post to the part tapped. show attaches the sheet once per content root, starts fetching
 * parts through TopicPartManager, and plays a fade on the dim layer plus a slide-in on the sheet.
 * Each fetched part becomes a tappable row, and a tap sends updatePostPart; on success the new
 * part id is recorded on the post bean and the sheet is dismissed. Every hide path plays a fade
 * and a slide-out, removes the view when the slide-out ends, and then calls the dismiss listener.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicPart;
import cn.galbelor.zyspeed.background.topic.TopicPartManager;
import cn.galbelor.zyspeed.json.topic.TopicPartListJson;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicPartSheet extends FrameLayout {

    public interface OnSheetDismissListener {
        void onSheetDismissed(TopicPartSheet sheet);
    }

    private Activity hostActivity;

    private View dimView;
    private View sheetLayout;
    private LinearLayout optionContainer;
    private TextView cancelButton;

    private OnSheetDismissListener dismissListener;

    /**
     * True from the start to the end of the hide animation.
     */
    private boolean animating = false;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private PostDataBean postDataBean;
    /**
     * Taken from the post in the constructor; both stay 0 when no post is given.
     */
    private long topicId;
    private long postId;

    /**
     * Set when a part update is sent, and taps are ignored while it is set.
     */
    boolean requesting = false;

    public TopicPartSheet(Activity activity, PostDataBean data) {
        super(activity);
        this.hostActivity = activity;
        this.postDataBean = data;
        // A non-null post must carry topicInfo, which is read here without a check.
        if (data != null) {
            topicId = data.topicInfo.topicID;
            postId = data._id;
        }
        LayoutInflater.from(activity).inflate(R.layout.dialog_topicpart_sheet, this);
        getViews();
        bindClicks();
        // The fixed id lets findExisting spot a sheet that is already in the content root.
        setId(R.id.sd_topicpart_sheet);

        slideInAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.bottom_in);
        slideOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.bottom_out);

        // The dim layer fades over 500 ms in each direction while the sheet slides.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
    }

    private static TopicPartSheet findExisting(Activity activity) {
        ViewGroup decor = getContentRoot(activity);
        if (decor == null) {
            return null;
        }
        return (TopicPartSheet) decor.findViewById(R.id.sd_topicpart_sheet);
    }

    private static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    // Hides a showing sheet and reports whether one was showing.
    public static boolean dismissIfShowing(Activity activity) {
        // Visibility decides the result, not attachment. The actual removal happens later, when
        // the slide-out ends.
        TopicPartSheet modalSheet = findExisting(ActivityHelper.resolveActivity(activity));
        if (modalSheet != null && modalSheet.isShowing()) {
            modalSheet.hideWithListener(true, null);
            return true;
        }
        return false;
    }

    private void getViews() {
        dimView = findViewById(R.id.dim_view);
        sheetLayout = findViewById(R.id.layout_sheet_dialog);
        optionContainer = (LinearLayout) findViewById(R.id.option_container);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
    }

    private void attachAndLoad() {
        Activity activity = ActivityHelper.resolveActivity(hostActivity);
        ViewGroup decor = getContentRoot(activity);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        // Adds the sheet over the whole content area; show calls this only when no sheet with this
        // id is there yet.
        decor.addView(this);

        // The success callback clears old rows before adding, so repeated success calls do not
        // duplicate parts. A failure leaves the option container as it was.
        TopicPartManager.getInstance().getPartList(activity, topicId, new TopicPartManager.OnTopicPartManagerListener() {
            @Override
            public void onSuccess(List<TopicPart> topicParts) {
                optionContainer.removeAllViews();
                populateOptions(topicParts);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void bindClicks() {
        // The cancel button and the dim background both close the sheet through the same animated
        // path.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithListener(true, null);
            }
        });
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithListener(true, null);
            }
        });
    }

    public void setOnDismissListener(OnSheetDismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        // Checks visibility only, so a detached sheet left VISIBLE also reports true.
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * When the activity already has a sheet, this one is not attached and loads nothing, but the
     * hint step below still runs.
     */
    public void show() {
        TopicPartSheet existing = findExisting(ActivityHelper.resolveActivity(hostActivity));
        if (existing == null) {
            attachAndLoad();
            dimView.startAnimation(fadeInAnimation);
            sheetLayout.startAnimation(slideInAnimation);
        }
        try {
            // When the host activity is immersive, the page from HintControllers is disabled while
            // the sheet is up, and hideAnimated enables it again. Exceptions here are printed and
            // do not stop the sheet from showing.
            if (getContext() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getContext();
                if (baseActivity.isImmersiveEnabled()) {
                    HintControllers.getPage(baseActivity).setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        hideWithListener(true, null);
    }

    /**
     * Wraps the caller's listener so the sheet tracks animating and removes itself when the
     * slide-out ends, then forwards each event. Every caller in this file passes true and null.
     */
    private void hideWithListener(boolean alsoFade, final Animation.AnimationListener listener) {
        Animation.AnimationListener animListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                removeFromParent();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        };
        hideAnimated(alsoFade, animListener, true);
    }

    private void hideAnimated(boolean alsoFade, Animation.AnimationListener listener, boolean alsoSlide) {
        // Only the slide-out carries the listener, so removal follows its end while the fade-out
        // runs alongside with no callback. With alsoFade false, the sheet is removed at once
        // without animation.
        if (alsoFade) {
            slideOutAnimation.setAnimationListener(listener);
            dimView.startAnimation(fadeOutAnimation);
            sheetLayout.startAnimation(slideOutAnimation);

        } else {
            removeFromParent();
        }
        try {
            if (getContext() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getContext();
                if (baseActivity.isImmersiveEnabled()) {
                    HintControllers.getPage(baseActivity).setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFromParent() {
        // The view is removed through the resolved activity's content root, and the dismiss
        // listener fires after it is gone.
        ViewGroup decor = getContentRoot(ActivityHelper.resolveActivity(hostActivity));
        decor.removeView(this);
        if (dismissListener != null) {
            dismissListener.onSheetDismissed(this);
        }
    }

    private void populateOptions(final List<TopicPart> parts) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Builds one row per part, labelled with its desc. Each click listener captures its own
        // part, so a tap sends that part's id.
        for (int i = 0; i < parts.size(); i++) {
            LinearLayout partRow = (LinearLayout) LayoutInflater.from(hostActivity).inflate(R.layout.layout_topic_part_view, null);
            TextView textView = (TextView) partRow.findViewById(R.id.tvName);
            final TopicPart part = parts.get(i);
            textView.setText(part.desc);
            partRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOption(part.id);
                }
            });
            optionContainer.addView(partRow, params);
        }
        optionContainer.setVisibility(VISIBLE);
    }

    private void submitOption(final int optionId) {
        // Taps that arrive while the flag is set are dropped, so rapid taps do not send several
        // updates.
        if (requesting) {
            return;
        }
        requesting = true;
        // The request runs on the io scheduler, and its result is handled on the main thread
        // because it shows toasts and dismisses views.
        new TopicApi().updatePostPart(topicId, postId, optionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicPartListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error an error toast is shown and the sheet stays open.
                        ErrorToaster.showError(getContext(), e);
                    }

                    @Override
                    public void onNext(TopicPartListJson topicPartListJson) {
                        ToastUtil.showMessage("操作成功");
                        // Writes the new part id into the caller's post bean, so anything holding
                        // the same bean sees it.
                        if (postDataBean != null) {
                            postDataBean.partId = optionId;
                        }
                        dismiss();
                    }
                });
    }
}
