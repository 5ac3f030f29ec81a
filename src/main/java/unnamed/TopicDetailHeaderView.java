/*
 * Header of a topic detail screen: setDataBy fills name, anonymous icon, member count, cover,
 * brief and follow icon, and fetches related topics when the topic's anonymous flag is not 1. A
 * non-empty fetch shows the related strip, a horizontal RecyclerView fed by RelatedTopicAdapter,
 * and the recommended card built by PostViewFactory. The expanded flag and two animators drive a
 * fold/unfold: the arrow rotation can start a height animation of the recommended container, and
 * only when the rotation ends does expanded flip and the chip list refill. OnHeightChangeListener
 * is told the header height after a load and while the container resizes.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.json.topic.FeedTopicList;
import cn.galbelor.zyspeed.ui.post.holder.TopicListViewHolder;
import cn.galbelor.zyspeed.ui.topic.TopicMemberActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 话题详情页头部实现类
 */
public class TopicDetailHeaderView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private WebImageView coverImage;
    private TextView briefText;
    private ImageView followIcon;

    private TextView nameText;
    private TextView memberCountText;
    private View coverLayout;//话题封面容器

    private LinearLayout relatedLayout; //相关话题容器
    private TextView relatedStateText;//相关话题展开/收起按钮
    private RecyclerView relatedRecycler;
    private ImageView relatedArrow;
    private View relatedArrowContainer;

    /**
     * Set by setDataBy; read later by the cover click and by loadRelatedTopics for the topic id.
     */
    private TopicDetail topicDetail;

    /**
     * Both animators are kept so a running one can be ended before the next starts.
     */
    private ValueAnimator heightAnimator;
    private ObjectAnimator rotateAnimator;
    /**
     * True while the strip shows chips; it flips only when a rotation ends, so during the
     * animation it still holds the previous state.
     */
    private boolean expanded = true;

    /**
     * Last non-empty related-topics response; while null, tryExpand does nothing.
     */
    private FeedTopicList relatedTopics;
    /**
     * The label is passed on to TopicDetailActivity when a chip is tapped.
     */
    private RelatedTopicAdapter relatedAdapter = new RelatedTopicAdapter("topicdetail-toprecommend");

    private FrameLayout recommendedContainer;
    private TopicListViewHolder recommendedHolder;

    /**
     * Recommended container height when grown, 191dp in pixels.
     */
    private int expandedHeight = DensityUtil.dpToPx(191);
    /**
     * Container height when shrunk, read from its minimum height in initView.
     */
    private int foldedHeight = 0;

    private OnHeightChangeListener relatedTopicListener;

    public TopicDetailHeaderView(Context context) {
        super(context);
        this.context = context;
        // Inflates into this view, so the lookups in getViews search the header's own layout.
        inflate(context, R.layout.view_header_topic_detail, this);
        getViews();
    }

    private void getViews() {
        coverImage = (WebImageView) this.findViewById(R.id.sdvCover);
        briefText = (TextView) findViewById(R.id.tvTopicBrief);
        followIcon = (ImageView) findViewById(R.id.ivFollow);

        nameText = (TextView) this.findViewById(R.id.tvTopicName);
        memberCountText = (TextView) this.findViewById(R.id.tvMemberCount);
        coverLayout = this.findViewById(R.id.sdvCoverLayout);

        relatedLayout = (LinearLayout) this.findViewById(R.id.related_topic);
        relatedRecycler = (RecyclerView) this.findViewById(R.id.related_topic_folded);
        relatedStateText = (TextView) findViewById(R.id.related_topic_state_txt);
        relatedArrow = (ImageView) findViewById(R.id.related_topic_state_arrow);
        relatedArrowContainer = findViewById(R.id.related_topic_state_arrow_container);

        recommendedContainer = (FrameLayout) findViewById(R.id.topic_recommended);

        // Wiring needs every view reference above, so initView runs last.
        initView();
    }

    public void initView() {
        relatedRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false));

        relatedRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every chip but the first gets an 8dp left gap; the caption at position 0 sits
                // flush.
                if (0 != parent.getChildAdapterPosition(view)) {
                    outRect.left = DensityUtil.dpToPx(8);
                }
            }
        });

        relatedRecycler.setAdapter(relatedAdapter);

        relatedArrowContainer.setOnClickListener(this);
        relatedStateText.setOnClickListener(this);

        // The cast relies on PostViewFactory returning a TopicListViewHolder for type 11.
        recommendedHolder = (TopicListViewHolder) PostViewFactory.create(
                DialogHost.from(context),
                recommendedContainer,
                11,
                "topicdetail-recommend");

        recommendedHolder.setOnCloseListener(new TopicListViewHolder.OnCloseListener() {
            @Override
            public void onClose() { //话题推荐关闭之后收起相关话题高度
                recommendedContainer.setVisibility(View.GONE);
                // Passing false toggles strip and arrow without resizing, since the container has
                // just been hidden.
                animateRelatedTopics(false);
            }
        });

        recommendedContainer.addView(recommendedHolder.getView());

        // Read once here; a later minimum-height change does not reach foldedHeight.
        foldedHeight = recommendedContainer.getMinimumHeight();

    }

    public View getFollowView() {
        return followIcon;
    }

    /**
     * Returns whether an animation started. expand true can only fold: from the folded state it
     * returns false, while the click handler passes false so a tap toggles either way.
     * loadRelatedTopics only starts an asynchronous request, so the check after it still sees the
     * same list; fetched topics apply later.
     */
    public boolean tryExpand(boolean expand) {
        if (relatedTopics == null) {
            return false;
        }

        if (relatedTopics.list.isEmpty()) {
            loadRelatedTopics();
        }

        if (relatedTopics.list.isEmpty()) {
            return false;
        }

        if (false == expanded && expand) { //相关话题收起状态并且expand为true，不做处理
            return false;
        }

        animateRelatedTopics(true);//切换相关话题状态，高度变化
        return true;
    }

    private void animateRelatedTopics(boolean resizeRecommend) {
        // end() fires the old rotation's end listener, so expanded is already flipped when the new
        // direction is chosen.
        if (null != rotateAnimator && rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }

        if (expanded) {
            rotateAnimator = ObjectAnimator.ofFloat(relatedArrow, "rotation", 0, 180);
            // Folding cuts the strip to the caption at once; unfolding refills it only when the
            // rotation ends.
            relatedAdapter.clearTopics();
        } else {
            rotateAnimator = ObjectAnimator.ofFloat(relatedArrow, "rotation", 180, 360);
        }

        rotateAnimator.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // expanded changes here, 300ms after the animation was requested.
                expanded = !expanded;

                if (expanded) {
                    relatedStateText.setVisibility(GONE);
                    // Chips come from the cached response; no new request is made.
                    relatedAdapter.addTopics(relatedTopics.list);
                } else {
                    relatedStateText.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // A running height animation is jumped to its end so the new one starts from a
                // finished state.
                if (null != heightAnimator && heightAnimator.isRunning()) {
                    heightAnimator.end();
                }

                if (resizeRecommend) {
                    // expanded still holds the pre-toggle value, so folding the strip grows the
                    // recommended container from foldedHeight to expandedHeight and unfolding
                    // shrinks it.
                    animateHeight(expanded);
                }
            }
        });
        rotateAnimator.start();
    }

    private void animateHeight(boolean reverse) {

        // reverse true grows the container, e.g. from a minimum height of 0 up to expandedHeight;
        // false shrinks it back.
        if (reverse) {
            heightAnimator = ValueAnimator.ofInt(foldedHeight, expandedHeight);
        } else {
            heightAnimator = ValueAnimator.ofInt(expandedHeight, foldedHeight);
        }

        heightAnimator.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) heightAnimator.getAnimatedValue();

                if (null != relatedTopicListener) {
                    // getHeight is read before the new layout params are applied, so it reflects
                    // the previous layout.
                    relatedTopicListener.onHeightChanged(getHeight());
                }

                ViewGroup.LayoutParams layoutParams = recommendedContainer.getLayoutParams();
                layoutParams.height = height;
                // Reassigning the params requests a layout with the new height.
                recommendedContainer.setLayoutParams(layoutParams);
            }
        });
        heightAnimator.start();
    }

    private void loadRelatedTopics() {
        // Request body carries only the topic id, under key tid.
        JSONObject tid = new JSONObject();

        try {
            tid.put("tid", topicDetail._topic.topicID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.create(TopicService.class)
                .getRelatedTopic(tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FeedTopicList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure hides both the related strip and the recommended card.
                        relatedLayout.setVisibility(GONE);
                        recommendedContainer.setVisibility(GONE);
                    }

                    @Override
                    public void onNext(FeedTopicList relatedTopicList) {
                        // An empty or missing response is handled like a failure, and
                        // relatedTopics keeps its previous value.
                        if (null == relatedTopicList || relatedTopicList.list.size() == 0) {
                            relatedLayout.setVisibility(GONE);
                            recommendedContainer.setVisibility(GONE);
                        } else {
                            relatedLayout.setVisibility(VISIBLE);
                            recommendedContainer.setVisibility(VISIBLE);
                            relatedTopics = relatedTopicList;
                            recommendedHolder.setData(relatedTopics);

                            // Chips are appended behind the rows already in the adapter.
                            relatedAdapter.addTopics(relatedTopicList.list);
                            // Deferred with post so the height is read on a later main-thread pass
                            // rather than in the middle of this update.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != relatedTopicListener) {
                                        relatedTopicListener.onHeightChanged(getHeight());
                                    }
                                }
                            });


                        }
                    }
                });

    }

    public void setFollowed(boolean followed) {
        followIcon.setSelected(followed);
    }

    public void setDataBy(TopicDetail detail) {
        topicDetail = detail;
        nameText.setText(detail._topicName);

        // Only 1 adds the end-side anonymous icon; any other value clears the compound drawables,
        // which matters when the header is rebound.
        if (1 == detail._anonymous) {
            nameText.setCompoundDrawablesWithIntrinsicBounds
                    (0, 0, R.drawable.ic_nmtopic_anonymous, 0);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // E.g. partners 120 and title "members" give "120 members".
        String thePartners = detail._partners + " " + detail._attsTitle;
        memberCountText.setText(thePartners);

        coverImage.setWebImage(ImageUrls.get(detail._topicCoverID, true));
        if (!TextUtils.isEmpty(detail._brief)) {
            briefText.setText(detail._brief);
        } else {
            // An empty or null brief hides the view.
            briefText.setVisibility(GONE);
        }

        // This check reads detail._topic.anonymous, separate from the detail._anonymous used for
        // the icon.
        if (detail._topic.anonymous != 1) {
            loadRelatedTopics();
        }

        recommendedHolder.setTopicId(detail._topic.topicID);

        followIcon.setSelected(detail._isAttention);
        followIcon.setVisibility(VISIBLE);

        coverLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field, so the latest detail given to setDataBy is opened.
                TopicMemberActivity.start(context, topicDetail);
            }
        });
    }

    public void updateRecommendedItem(long _topicID, int _follow) {
        // Forwards the topic id and follow value to the recommended card.
        recommendedHolder.updateFollow(_topicID, _follow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.related_topic_state_txt:
            case R.id.related_topic_state_arrow_container:
                // false lets a tap toggle in both directions.
                tryExpand(false);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the header's pixel height after related topics load and on each frame of the height
     * animation.
     */
    public interface OnHeightChangeListener {
        void onHeightChanged(int height);
    }

    public void setRelatedTopicListener(OnHeightChangeListener listener) {
        relatedTopicListener = listener;
    }
}
