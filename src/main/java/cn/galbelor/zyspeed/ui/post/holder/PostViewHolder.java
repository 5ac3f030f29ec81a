package cn.galbelor.zyspeed.ui.post.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.post.PostActions;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.post.widget.PostOperateView;
import cn.galbelor.zyspeed.ui.post.widget.PostMemberView;
import cn.galbelor.zyspeed.ui.post.widget.PostVoteView;
import cn.galbelor.zyspeed.ui.post.widget.SingleGodReview;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.updown.PostItemUpDownView;
import cn.galbelor.zyspeed.widget.ResizeMultiDraweeView;

import java.util.HashMap;

import unnamed.AccountManager;
import unnamed.ActionGuard;
import unnamed.DebugLog;
import unnamed.FeedAdapter;
import unnamed.IndexPostAdapter;
import unnamed.MemberFollowApi;
import unnamed.NumberFormatUtil;
import unnamed.PostViewFactory;
import unnamed.PostViewHolder2;
import unnamed.PostVisitable;
import unnamed.ToastUtil;

/**
 * A post in a feed: the author's header with follow, the text, the image grid, the poll, the best
 * review, the counts and, in rows that have them, the votes, comment and share buttons. Tapping
 * the row opens the post's page.
 */
public class PostViewHolder extends PostViewHolder2 {
    private final Activity activity;
    private final PostMemberView memberView;
    private final TextView contentView;
    private final ResizeMultiDraweeView imagesView;
    private final SingleGodReview godReview;
    private final TextView countsView;
    private final PostVoteView voteView;
    private final PostOperateView operateView;
    private HashMap<Long, Boolean> visitedMap;
    private PostDataBean post;

    public PostViewHolder(Activity activity, ViewGroup parent, String source) {
        this(activity, parent, source, R.layout.view_post_item);
    }

    /**
     * layoutId is a row layout that holds the post views.
     */
    public PostViewHolder(Activity activity, ViewGroup parent, String source, int layoutId) {
        super(LayoutInflater.from(activity).inflate(layoutId, parent, false));
        this.activity = activity;
        this.source = source;
        memberView = (PostMemberView) itemView.findViewById(R.id.post_member_view);
        contentView = (TextView) itemView.findViewById(R.id.post_content);
        imagesView = (ResizeMultiDraweeView) itemView.findViewById(R.id.post_images);
        godReview = (SingleGodReview) itemView.findViewById(R.id.post_god_review);
        countsView = (TextView) itemView.findViewById(R.id.post_counts);
        voteView = (PostVoteView) itemView.findViewById(R.id.post_vote);
        operateView = (PostOperateView) itemView.findViewById(R.id.post_operate);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null) {
                    PostDetailActivity.open(PostViewHolder.this.activity, post, PostViewHolder.this.source);
                }
            }
        });
        memberView.setOnMemberViewClickListener(new PostMemberView.MemberViewListener() {
            @Override
            public void onAvatarClick() {
                if (post != null && post._member != null) {
                    MemberDetailActivity.open(PostViewHolder.this.activity, post._member.id, PostViewHolder.this.source);
                }
            }

            @Override
            public void onMemberLongClick() {
            }

            @Override
            public void onRootClick() {
            }

            @Override
            public void onViewTypeAction(PostMemberView.ViewType viewType) {
                if (viewType == PostMemberView.ViewType.FOLLOW) {
                    changeFollow(true);
                } else if (viewType == PostMemberView.ViewType.CANCEL_FOLLOW) {
                    changeFollow(false);
                }
            }

            @Override
            public void onDescriptionClick() {
                // The description is the post's topic.
                if (post != null && post.topicInfo != null) {
                    TopicDetailActivity.open(PostViewHolder.this.activity, post.topicInfo, PostViewHolder.this.source, post._id, -1);
                }
            }
        });
    }

    public void setPost(PostDataBean post) {
        bind(post);
    }

    public void setVisitedMap(HashMap<Long, Boolean> visitedMap) {
        this.visitedMap = visitedMap;
    }

    @Override
    public void bind(PostVisitable item) {
        post = (PostDataBean) item;
        bindMember();
        contentView.setText(post.postContent);
        contentView.setVisibility(post.postContent == null || post.postContent.isEmpty() ? View.GONE : View.VISIBLE);
        boolean hasImages = post.imgList != null && !post.imgList.isEmpty();
        imagesView.setVisibility(hasImages ? View.VISIBLE : View.GONE);
        if (hasImages) {
            imagesView.setImageUris(post.imgList);
        }
        godReview.bindReview(post, post.godReviews == null || post.godReviews.isEmpty() ? null : post.godReviews.get(0), source);
        bindCounts();
        if (voteView != null) {
            voteView.setVisibility(post.voteInfo == null ? View.GONE : View.VISIBLE);
            voteView.setVoteInfo(post.voteInfo, post._id, source, 0);
        }
        if (operateView != null) {
            bindOperate();
        }
        post.setHasUpdate(false);
    }

    private void bindCounts() {
        countsView.setText(NumberFormatUtil.formatCount(post.likeCount) + "赞 · "
                + NumberFormatUtil.formatCount(post.reviewCount) + "评论 · "
                + NumberFormatUtil.formatCount(post.shareCount) + "分享");
    }

    private void bindOperate() {
        final PostDataBean target = post;
        operateView.bindOperate(target, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostActions.showShareSheet(activity, target, source, v, new PostActions.OnPostRemovedListener() {
                    @Override
                    public void onPostRemoved(PostDataBean removed) {
                        removeFromList(removed);
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity.open(activity, target, source);
            }
        }, new PostItemUpDownView.OnUpDownListener() {
            @Override
            public void onUpDown(int liked, int count) {
                PostActions.vote(target, liked, count, source);
                if (target == post) {
                    bindCounts();
                }
            }
        });
    }

    /**
     * Takes the post out of the feed this row is in.
     */
    private void removeFromList(PostDataBean removed) {
        int position = getAdapterPosition();
        if (removed != post || position == RecyclerView.NO_POSITION || !(itemView.getParent() instanceof RecyclerView)) {
            return;
        }
        RecyclerView.Adapter adapter = ((RecyclerView) itemView.getParent()).getAdapter();
        if (adapter instanceof IndexPostAdapter) {
            ((IndexPostAdapter) adapter).removePost(position);
        } else if (adapter instanceof FeedAdapter) {
            ((FeedAdapter) adapter).delete(position);
        }
    }

    private boolean isFollowing(MemberInfo member) {
        return PostViewFactory.isKnown(member.id) ? PostViewFactory.isFollowing(member.id) : member.followStatus > 0;
    }

    private void bindMember() {
        MemberInfo member = post._member;
        if (member == null) {
            memberView.setVisibility(View.GONE);
            return;
        }
        memberView.setVisibility(View.VISIBLE);
        String topic = post.topicInfo == null ? null : post.topicInfo.topicName;
        if (member.id == AccountManager.getInstance().getMemberId()) {
            memberView.setDataWithTopic(member, post.createTime, post.hot == 1, topic);
        } else {
            memberView.setDataWithTopic(member, post.createTime, post.hot == 1, topic,
                    isFollowing(member) ? PostMemberView.ViewType.CANCEL_FOLLOW : PostMemberView.ViewType.FOLLOW);
        }
    }

    /**
     * Follows or unfollows the post's author on the server; the header changes when it is done.
     */
    private void changeFollow(final boolean follow) {
        final PostDataBean target = post;
        if (target == null || target._member == null
                || !ActionGuard.check(activity, source, follow ? 88 : -10, -1)) {
            return;
        }
        MemberFollowApi.Callback callback = new MemberFollowApi.Callback() {
            @Override
            public void onError(Throwable throwable) {
                DebugLog.logError(throwable);
                ToastUtil.showError(throwable);
            }

            @Override
            public void onCompleted() {
                target.setFollowStatus(follow ? 1 : 0);
                if (target == post) {
                    bindMember();
                }
            }
        };
        if (follow) {
            MemberFollowApi.follow(target._member.id, source, callback);
        } else {
            MemberFollowApi.unfollow(target._member.id, source, callback);
        }
    }
}
