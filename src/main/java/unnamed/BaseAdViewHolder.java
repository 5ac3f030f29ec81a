/*
 * Base holder for an ad card in a RecyclerView list: it looks up the card's child views, fills
 * them from an AdBasicInfo, and runs a delayed color animation on the download button. Callers
 * must call bind() with the item view before bindAd(). bindAd sets the texts, dislike handling and
 * like and comment widgets, then hands the clickable views, download views and cover view to the
 * subclass through the two abstract methods. The ad is held only through a WeakReference, and the
 * button's animation progress lives in a DownloadState stored on the ad's adOutObj, so that
 * progress follows the ad rather than the holder. Scroll and recycle callbacks start and finish
 * the animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ad.newTTAd.AdUIItem.SimplePostItemUpDownView;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.ui.widget.updown.CommentItemUpDownView;
import cn.galbelor.zyspeed.widget.ADLinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.izuiyou.advertisement.adbasic.bean.ADImage;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告卡item共通基类
 */

public abstract class BaseAdViewHolder implements AdItemListener, AdScrollListener {
    protected ADLinearLayout container;
    protected RelativeLayout memberCOntainer;
    protected WebImageView avatar;
    protected TextView name, ad_title, download, ad_tip, link_title;
    protected View itemView, media_container, bottomContainer;
    protected ImageView tedium;
    protected Activity activity;
    /**
     * sourceType, source and sourceSlot start with the feed values, and the constructor overwrites
     * all three.
     */
    protected int sourceType = 1001;
    protected String source = "", sourceSlot = "";
    protected SimplePostItemUpDownView upDownView;
    protected TextView shareText;
    protected TextView commentText;
    protected View ad_container;
    /**
     * Held weakly: once the ad is collected, the download-button methods return early and
     * isBoundTo reports false.
     */
    protected WeakReference<AdBasicInfo> adInfoRef;
    protected CommentItemUpDownView commentUpDownView;
    protected ImageView commentShareIcon;
    protected SimpleDraweeView ad_cover;

    /**
     * 构造方法
     * @param intValue 来源类型, 1002 为评论区广告, 其余为首页信息流
     */
    public BaseAdViewHolder(int intValue) {

        // source and sourceSlot differ only in the feed case, where they are "feed" and "index".
        if (intValue == 1002) {
            this.source = "review";
            this.sourceSlot = "review";
            this.sourceType = 1002;
        } else if (intValue == 1002) {
            this.source = "review";
            this.sourceSlot = "review";
            this.sourceType = 1002;
        } else {
            this.source = "feed";
            this.sourceSlot = "index";
            this.sourceType = 1001;
        }
    }

    /**
     * Must run before bindAd, because every view field used later is looked up here. An id absent
     * from a given layout leaves its field null, which the like, comment and bottom-bar code
     * checks for.
     */
    public void bind(Activity activity, View itemView) {
        this.activity = activity;
        this.itemView = itemView;

        container = itemView.findViewById(R.id.container);
        memberCOntainer = itemView.findViewById(R.id.member_container);
        avatar = itemView.findViewById(R.id.avatar);
        name = itemView.findViewById(R.id.name);
        tedium = itemView.findViewById(R.id.tedium);
        ad_tip = itemView.findViewById(R.id.ad_tip);
        media_container = itemView.findViewById(R.id.media_container);
        ad_title = itemView.findViewById(R.id.ad_title);
        ad_container = itemView.findViewById(R.id.ad_container);
        ad_cover = itemView.findViewById(R.id.ad_cover);
        download = itemView.findViewById(R.id.download);
        link_title = itemView.findViewById(R.id.link_title);
        bottomContainer = itemView.findViewById(R.id.newbottomcontainer);
        upDownView = itemView.findViewById(R.id.operate_up_down);
        shareText = itemView.findViewById(R.id.operate_share);
        commentText = itemView.findViewById(R.id.operate_coment);
        commentUpDownView = itemView.findViewById(R.id.commentItemUpDownView);
        commentShareIcon = itemView.findViewById(R.id.iv_comment_share);
    }

    /**
     * A null ad hides the item, and so does any exception during binding, so a half-filled card is
     * never shown.
     */
    public void bindAd(AdBasicInfo adInfo) {
        try {
            if (adInfo != null) {
                setItemVisible(true);
                // The reference is set before bindTexts because bindTexts ends in
                // refreshDownloadButton, which reads adInfoRef to find the ad's DownloadState.
                adInfoRef = new WeakReference<>(adInfo);
                bindTexts(adInfo);
                bindDislike(adInfo);
                bindLikeState(adInfo);
                bindCommentState(adInfo);

                List<View> clickableViews = this.collectClickViews();
                List<View> downloadViews = this.collectDownloadViews();
                // The download views go in a separate list because those are the views that get
                // the color animation.
                bindClickables(adInfo, clickableViews, downloadViews);
                bindCover(adInfo, ad_cover);

            } else {
                setItemVisible(false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            setItemVisible(false);
        }


    }

    private void bindTexts(AdBasicInfo adInfo) {
        // desc feeds both ad_title and link_title, so the two show or hide together.
        if (!TextUtils.isEmpty(adInfo.desc)) {
            ad_title.setVisibility(View.VISIBLE);
            ad_title.setText(adInfo.desc);
        } else {
            ad_title.setVisibility(View.GONE);
        }

        // The name falls back from title to source and then to a fixed label; for example, an
        // empty title with source "X" shows "X".
        String text = TextUtils.isEmpty(adInfo.title) ? adInfo.source : adInfo.title;
        name.setText(TextUtils.isEmpty(text) ? "小鹿广告狗" : text);

        if (!TextUtils.isEmpty(adInfo.desc)) {
            link_title.setText(adInfo.desc);
            link_title.setVisibility(View.VISIBLE);
        } else {
            link_title.setVisibility(View.GONE);
        }

        // An empty label falls back to the fixed text "广告".
        if (!TextUtils.isEmpty(adInfo.label)) {
            ad_tip.setText(adInfo.label);
        } else {
            ad_tip.setText("广告");
        }

        ADImage adImage = adInfo.icon;
        // Without an icon URL the avatar's controller is not replaced, so a reused view keeps
        // whatever it showed before.
        if (adImage != null && !TextUtils.isEmpty(adImage.url)) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(adImage.url))
                    .build();
            DraweeController ctl = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .build();
            // Aspect ratio 1.0 keeps the avatar square.
            avatar.setAspectRatio(1.0f);
            avatar.setController(ctl);
        }

        this.refreshDownloadButton();

    }

    private void bindDislike(final AdBasicInfo adInfo) {
        tedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialog dr = new ReportDialog(itemView.getContext());
                // The reasons come from the ad's filter_words, and the dialog title is set from
                // filter_title after the listener is attached.
                dr.setReasons(adInfo.filter_words, new OnReasonSelectedListener() {
                    @Override
                    public void onReasonSelected(ArrayList<String> reasons, String message) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("adid", adInfo.getAId());
                            List<Integer> integerReasons = new ArrayList<>();
                            // Reasons that are not integers are dropped silently; for example,
                            // ["3", "x", "7"] yields [3, 7].
                            for (String item : reasons) {
                                try {
                                    integerReasons.add(Integer.valueOf(item));
                                } catch (Exception ex) {
                                }
                            }
                            params.put("reasons", integerReasons);
                            if (adInfo.extra != null) {
                                params.put("extra", adInfo.extra.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdDislikeRequest dr = new AdDislikeRequest();
                        dr.disgustAd(params).subscribe();
                        // After the dislike request is sent, adCore is cleared and the card
                        // collapses to zero size.
                        adInfo.adCore = null;
                        setItemVisible(false);
                    }
                });
                dr.setTitle(adInfo.filter_title);
                dr.show();
            }
        });
    }

    private void bindLikeState(final AdBasicInfo adInfo) {
        // The vote widget is bound only when both the bottom bar and the widget exist in this
        // layout. Its listener writes each vote back to the ad, so a later rebind shows that vote.
        if (bottomContainer != null && upDownView != null) {
            upDownView.bind(adInfo.adLikeState, adInfo.adLikeCount, new SimplePostItemUpDownView.OnVoteChangeListener() {
                @Override
                public void onVoteChanged(int adLikeState, int adLikeCount, boolean z) {
                    adInfo.adLikeCount = adLikeCount;
                    adInfo.adLikeState = adLikeState;
                }
            });

        }

        // Share and comment labels are dimmed to half opacity on every bind.
        if (shareText != null) {
            shareText.setAlpha(0.5f);
        }

        if (commentText != null) {
            commentText.setAlpha(0.5f);
        }

    }

    private void bindCommentState(final AdBasicInfo adInfo) {
        if (commentUpDownView != null) {
            Random random = new Random();
            int num = random.nextInt(900) + 100;
            // 过大的点赞数替换为 100~999 之间的随机值
            if (adInfo.adLikeCount > 2000) {
                adInfo.adLikeCount = num;
            }
            commentUpDownView.bind(adInfo.adLikeState, adInfo.adLikeCount, new CommentItemUpDownView.OnVoteChangeListener() {
                @Override
                public void onVoteChanged(int adLikeState, int adLikeCount, boolean z) {
                    adInfo.adLikeCount = adLikeCount;
                    adInfo.adLikeState = adLikeState;
                }

                @Override
                public void onToggled(boolean z) {

                }
            });
        }

        if (commentShareIcon != null) {
            commentShareIcon.setAlpha(0.5f);
        }
    }

    private List<View> collectClickViews() {
        List<View> viewList = new ArrayList<>();
        viewList.add(avatar);
        viewList.add(name);
        viewList.add(ad_title);
        viewList.add(ad_container);
        viewList.add(memberCOntainer);
        viewList.add(ad_cover);
        // bottomContainer is optional and is added only when the layout has it.
        if (bottomContainer != null) {
            viewList.add(bottomContainer);
        }
        return viewList;
    }

    private List<View> collectDownloadViews() {
        List<View> viewList = new ArrayList<>();
        viewList.add(download);
        return viewList;
    }

    /**
     * Compares by identity, so an equal but distinct AdBasicInfo does not count as bound.
     */
    protected boolean isBoundTo(AdBasicInfo adBasicInfo) {
        return adInfoRef != null
                && adInfoRef.get() != null
                && adInfoRef.get() == adBasicInfo;
    }


    protected void setDownloadText(String text, String finalUrl) {
        if (download != null) {
            download.setText("" + text);
            // The button's tag stores finalUrl alongside the new label.
            download.setTag(finalUrl);
        }
    }

    /**
     * Hiding sets the size to 0x0 as well as GONE, so the list leaves no gap; showing restores
     * wrap-content height and full width. The cast requires RecyclerView layout params, and
     * itemView must already be set by bind().
     */
    public void setItemVisible(boolean visible) {
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        // setLayoutParams is called again so that the changed size takes effect.
        itemView.setLayoutParams(params);
    }


    @Override
    public void onScrolled(int totalMovement) {
        // Only movement above 60 starts the animation; for example, 60 does nothing and 61 starts
        // it. Repeated calls are harmless because DownloadState lets it start only from idle.
        if (totalMovement > 60) {
            playDownloadAnimation();
        }
    }

    @Override
    public void onRecycled() {
        // Recycling marks the state done, which also makes any pending delayed animation for this
        // ad skip its work.
        resetDownloadButton();
    }

    public void playDownloadAnimation() {
        if (download != null && download.getVisibility() == View.VISIBLE && adInfoRef != null) {
            AdBasicInfo adInfo = adInfoRef.get();
            if (adInfo == null) {
                return;
            }

            final DownloadState state;
            // The state is created lazily on the ad, so a fresh ad starts idle.
            if (adInfo.adOutObj == null) {
                adInfo.adOutObj = new DownloadState();
            }
            if (adInfo.adOutObj != null && adInfo.adOutObj instanceof DownloadState) {
                state = (DownloadState) adInfo.adOutObj;
                // Only an idle state may start. Running and done states return here, so a second
                // scroll while the first run is pending does nothing.
                if (state.canStart()) {
                    state.markRunning();
                } else {
                    return;
                }
            } else {
                return;
            }


            // After a 2.5 s delay the run first marks the state done, then returns if the holder
            // has since been bound to another ad. In that case the old ad is still marked done, so
            // it shows the final colors when it is next bound.
            download.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && download != null && state != null && !state.isDone()) {
                        state.markDone();
                        if (adInfoRef == null || adInfo != adInfoRef.get()) {
                            return;
                        }

                        // CT_1 半透明
                        int pureColor = activity.getResources().getColor(R.color.CT_1) & 0x80FFFFFF;

                        int TT_RED = activity.getResources().getColor(R.color.CH_1);
                        ValueAnimator backAnim = ValueAnimator.ofObject(new ArgbEvaluator(), pureColor, TT_RED);
                        backAnim.setDuration(600);
                        backAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // A GradientDrawable background is recolored in place so it keeps
                                // its shape; any other background is replaced with a plain color.
                                if (download != null && download.getBackground() != null) {
                                    if (download.getBackground() instanceof GradientDrawable) {
                                        ((GradientDrawable) download.getBackground())
                                                .setColor((Integer) valueAnimator.getAnimatedValue());
                                        download.invalidate();
                                    } else {
                                        download.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                                    }
                                }
                            }
                        });


                        int CT_3 = activity.getResources().getColor(R.color.CT_3);
                        int CB = activity.getResources().getColor(R.color.CB);
                        ValueAnimator textColorAni = ValueAnimator.ofObject(new ArgbEvaluator(), CT_3, CB);
                        textColorAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                if (download != null && download.getBackground() != null) {
                                    download.setTextColor((Integer) valueAnimator.getAnimatedValue());
                                }
                            }
                        });

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(backAnim).with(textColorAni);
                        // The set's 600 ms duration applies to both animators, so the text fade
                        // matches the background fade.
                        animatorSet.setDuration(600);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (download != null) {
                                    download.setBackgroundResource(R.drawable.btn_ads_download_new);
                                    download.setTextColor(activity.getResources().getColor(R.color.CB));
                                }
                            }
                        });
                        animatorSet.start();
                    }
                }
            }, 2500);
        }
    }


    /**
     * 检查状态，更新颜色回到透明状态
     */
    public void refreshDownloadButton() {
        // The button is made visible before any state check, and no color changes while no ad is
        // referenced yet.
        download.setVisibility(View.VISIBLE);
        if (adInfoRef != null) {
            AdBasicInfo adInfo = adInfoRef.get();
            if (adInfo == null) {
                return;
            }

            if (adInfo.adOutObj == null) {
                adInfo.adOutObj = new DownloadState();
            }

            if (adInfo.adOutObj != null
                    && adInfo.adOutObj instanceof DownloadState
                    && download != null) {
                DownloadState state = (DownloadState) adInfo.adOutObj;
                // A done state shows the final look at once. Idle or running shows the
                // semi-transparent starting look, so a later animation begins from matching
                // colors.
                if (state.isDone()) {
                    download.setBackgroundResource(R.drawable.btn_ads_download_new);
                    download.setTextColor(activity.getResources().getColor(R.color.CB));
                } else {
                    if (download.getBackground() instanceof GradientDrawable) {
                        ((GradientDrawable) download.getBackground())
                                .setColor(activity.getResources().getColor(R.color.CT_1) & 0x80FFFFFF);
                    } else {
                        download.setBackgroundResource(R.drawable.btn_ads_download_new_alpha);
                    }
                    download.setTextColor(activity.getResources().getColor(R.color.CT_3));
                    download.invalidate();
                }
            }
        }
    }

    public void resetDownloadButton() {
        if (download != null && adInfoRef != null) {
            AdBasicInfo adInfo = adInfoRef.get();
            if (adInfo == null) {
                return;
            }

            // Marking done stops playDownloadAnimation from starting again for this ad and makes a
            // pending delayed run skip. The button then jumps straight to its final colors.
            if (adInfo.adOutObj != null && adInfo.adOutObj instanceof DownloadState) {
                ((DownloadState) adInfo.adOutObj).markDone();
                if (download.getBackground() instanceof GradientDrawable) {
                    ((GradientDrawable) download.getBackground())
                            .setColor(activity.getResources().getColor(R.color.CH_1));
                } else {
                    download.setBackgroundResource(R.drawable.btn_ads_download_new);
                }
                download.setTextColor(activity.getResources().getColor(R.color.CB));
                download.invalidate();
            }
        }
    }

    /**
     * 用于触发后续Download相关的动画
     */
    public class DownloadState {


        /**
         * Plain instance fields are used as constants. The state only moves forward, idle to
         * running to done or idle straight to done, and nothing here returns it to idle.
         */
        private int STATE_IDLE = 0;
        private int STATE_RUNNING = 1;
        private int STATE_DONE = 2;

        private int state = STATE_IDLE;

        boolean canStart() {
            return state == STATE_IDLE;
        }

        boolean isDone() {
            return state == STATE_DONE;
        }

        void markRunning() {
            state = STATE_RUNNING;
        }

        void markDone() {
            state = STATE_DONE;
        }

    }

    /**
     * 设置共通banner图! 回调给各类实现
     *
     * @param adInfo
     * @param adCover
     */
    public abstract void bindCover(AdBasicInfo adInfo, SimpleDraweeView adCover);

    /**
     * 设置跟广告交互的通道! 回调给各类实现
     *
     * @param adInfo
     * @param clickListenerViews 点击项
     * @param downloadViews      下载项,会有动画处理
     */
    public abstract void bindClickables(AdBasicInfo adInfo, List<View> clickListenerViews, List<View> downloadViews);
}
