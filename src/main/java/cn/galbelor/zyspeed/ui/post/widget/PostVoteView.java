/*
 * Shows a poll of up to four options under a post. Before the user votes, each option is a
 * tappable row that submits a vote; after voting, the rows show counts and proportional bars with
 * the chosen option in bold. setVoteInfo populates the view: it rebuilds four parallel lists of
 * percent, result, row and bar views, trims them to the option count, then takes the unvoted or
 * results path depending on votedItem. Index i in every list refers to the same option, so the
 * lists must keep the same length and order. A successful vote updates the bound bean and redraws
 * the results after a post.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.post.VoteJson;
import cn.galbelor.zyspeed.json.recommend.VoteInfoBean;

import java.util.LinkedList;
import java.util.List;

import skin.support.widget.SkinCompatTextView;

import unnamed.ActionGuard;
import unnamed.CommentDislikeApi;
import unnamed.DialogHost;
import unnamed.ErrorToaster;
import unnamed.NumberFormatUtil;
import unnamed.ResourceHelper;
import unnamed.ToastUtil;

/**
 * 业务评论列表List帖子视图
 *    投票栏
 */
public class PostVoteView extends LinearLayout {

    private VoteInfoBean voteInfo;
    private long postId;
    private String from;
    /**
     * These four lists are filled for indexes 0 to 3 from the layout and then shortened to the
     * option count, so each holds at most four entries.
     */
    private List<TextView> percentViews;
    private List<TextView> resultViews;
    private List<View> itemViews;
    private List<View> barViews;

    public PostVoteView(Context context) {
        super(context);
        init();
    }

    public PostVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_vote, this);

        percentViews = new LinkedList<>();
        resultViews = new LinkedList<>();
        itemViews = new LinkedList<>();

        barViews = new LinkedList<>();
    }

    public void setVoteInfo(VoteInfoBean voteInfo, long postId, String from, int listType){
        // Missing or empty poll data leaves the view as it was, including any previously bound
        // options.
        if (voteInfo == null || voteInfo.voteItems == null || voteInfo.voteItems.isEmpty()) return;

        this.voteInfo = voteInfo;
        this.postId = postId;
        this.from = from;

        bindResultViews();
        bindItemViews();

        // Because of the overrides below, these calls only store the fields again; the root never
        // gets a real listener, and the stored listeners are handed to the option rows.
        setOnLongClickListener(longClickListener);
        setOnClickListener(clickListener);

        updateVoteItems();
    }


    /**
     * Rebuilt on every bind because updateVoteItems removes the entries for unused options;
     * reusing the old lists would leave them short.
     */
    private void bindResultViews() {
        percentViews.clear();
        resultViews.clear();

        percentViews.add((TextView) findViewById(R.id.vote_percent_1));
        percentViews.add((TextView) findViewById(R.id.vote_percent_2));
        percentViews.add((TextView) findViewById(R.id.vote_percent_3));
        percentViews.add((TextView) findViewById(R.id.vote_percent_4));

        resultViews.add((TextView) findViewById(R.id.vote_result_1));
        resultViews.add((TextView) findViewById(R.id.vote_result_2));
        resultViews.add((TextView) findViewById(R.id.vote_result_3));
        resultViews.add((TextView) findViewById(R.id.vote_result_4));
    }

    private void bindItemViews() {
        itemViews.clear();
        barViews.clear();

        itemViews.add(findViewById(R.id.vote_item_1));
        itemViews.add(findViewById(R.id.vote_item_2));
        itemViews.add(findViewById(R.id.vote_item_3));
        itemViews.add(findViewById(R.id.vote_item_4));

        barViews.add(findViewById(R.id.vote_bg_1));
        barViews.add(findViewById(R.id.vote_bg_2));
        barViews.add(findViewById(R.id.vote_bg_3));
        barViews.add(findViewById(R.id.vote_bg_4));
    }

    private void updateVoteItems() {
        // 显示至多4个投票项
        for (int i = 0; i < 4; i++) {
            // All four rows are reset to visible first, because a previous bind with fewer options
            // left some rows GONE.
            itemViews.get(i).setVisibility(View.VISIBLE);
        }


        // 如果投票项目少于4，隐藏
        for (int i = 4; i > voteInfo.voteItems.size(); i--) {
            // Counts down from the last slot, so removing index i-1 never shifts the indexes still
            // to be processed. For example, with 2 options slots 4 and 3 are hidden and removed,
            // leaving lists of size 2; with four or more options nothing is removed.
            itemViews.get(i - 1).setVisibility(View.GONE);

            percentViews.remove(i - 1);
            resultViews.remove(i - 1);
            itemViews.remove(i - 1);
            barViews.remove(i - 1);
        }

        // An empty votedItem means the user has not voted yet.
        if (TextUtils.isEmpty(voteInfo.votedItem)) {
            bindUnvotedItems();
        } else {
            refreshResultsLater();
        }
    }

    //绑定投票项及监听
    private void bindUnvotedItems() {
        // Capped at four because only four rows exist; after trimming, the lists have exactly this
        // many entries.
        int length = Math.min(voteInfo.voteItems.size(), 4);
        for (int i = 0; i < length; i++) {
            // bind vote item text
            resultViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            resultViews.get(i).setText(voteInfo.voteItems.get(i).voteName);
            resultViews.get(i).setGravity(Gravity.CENTER);
            percentViews.get(i).setVisibility(View.GONE);
            barViews.get(i).setVisibility(View.GONE);

            // Captured per row so each click listener submits its own option's id.
            final String voteId = voteInfo.voteItems.get(i).voteId;
            itemViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The vote is sent only when ActionGuard.check passes for this activity.
                    if (ActionGuard.check(DialogHost.getActivity(v.getContext()), "vote", 1000, -1)) {
                        submitVote(voteId);
                    }
                }
            });
            itemViews.get(i).setOnLongClickListener(longClickListener);
        }
    }

    //提交投票
    private void submitVote(String voteId) {
        // Remembers which bean this request belongs to; if the view is rebound to another poll
        // before the reply arrives, the old bean is still updated but no redraw happens.
        final VoteInfoBean target = voteInfo;
        CommentDislikeApi.vote(postId, voteInfo.id, voteId, from, new CommentDislikeApi.Callback() {
            @Override
            public void onSuccess(Object data) {
                handleVoteResult((VoteJson) data);
            }

            @Override
            public void onError(Throwable e) {
                ErrorToaster.show(getContext(), e);
            }

            public void handleVoteResult(VoteJson data) {
                VoteInfoBean info = data.vote;
                // A reply without vote info or without votedItem counts as a failure and only
                // shows a toast; the bean is left unchanged.
                if (info != null && info.votedItem != null) {
                    target.voteItems = info.voteItems;
                    target.votedItem = info.votedItem;
                    if (target == voteInfo) {
                        refreshResultsLater();
                    }
                } else {
                    ToastUtil.show("投票失败");
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshResultsLater() {
        // Posting defers drawing until after the current message, so the row width read in
        // showVoteResults is taken later than the bind call, when the row may already be laid out.
        post(new Runnable() {
            @Override
            public void run() {
                showVoteResults();
            }
        });
    }

    //显示投票结果
    private void showVoteResults() {
        int length = Math.min(voteInfo.voteItems.size(), 4);
        int totalVote = 0;

        // The first pass sets labels, counts, text color and bold for the chosen option, and swaps
        // the row clicks to the external listeners so voted rows no longer submit votes.
        for (int i = 0; i < length; i++) {
            resultViews.get(i).setText(voteInfo.voteItems.get(i).voteName);
            resultViews.get(i).setGravity(Gravity.LEFT);
            totalVote += voteInfo.voteItems.get(i).voteCount;
            percentViews.get(i).setText(NumberFormatUtil.format(voteInfo.voteItems.get(i).voteCount) + "票");
            percentViews.get(i).setVisibility(View.VISIBLE);

            TextView textView = resultViews.get(i);
            if (textView instanceof SkinCompatTextView) {
                ((SkinCompatTextView) textView).setTextColorResource(R.color.CT_1);
            } else {
                textView.setTextColor(ResourceHelper.getInstance().getColor(R.color.CT_1));
            }

            if (voteInfo.voteItems.get(i).voteId.equals(voteInfo.votedItem)) {
                resultViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                percentViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                resultViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                percentViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            itemViews.get(i).setOnLongClickListener(longClickListener);
            itemViews.get(i).setOnClickListener(clickListener);
        }


        // Bar widths are fractions of the first row's width, so every row is treated as being as
        // wide as the first.
        int width = itemViews.get(0).getWidth();
        for (int i = 0; i < length; i++) {
            // Each bar's fraction is its count over the total: counts 3 and 1 give 0.75 and 0.25,
            // so with width 400 the bars are 300 and 100 px. If the total is 0, 0/0f is NaN, which
            // fails percent > 0, so every bar is hidden.
            float percent = voteInfo.voteItems.get(i).voteCount / (float) totalVote;
            View barView = barViews.get(i);
            if (percent > 0) {
                ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                layoutParams.width = (int) (width * percent);
                barView.setLayoutParams(layoutParams);
                if (voteInfo.voteItems.get(i).voteId.equals(voteInfo.votedItem)) {
                    // An option holding every vote gets the full-width selected background.
                    if (percent == 1f) {
                        barView.setBackgroundResource(ResourceHelper.getInstance().getSkinResId(R.drawable.bg_vote_item_selected_100));
                    } else {
                        barView.setBackgroundResource(ResourceHelper.getInstance().getSkinResId(R.drawable.bg_vote_item_selected));
                    }
                } else {
                    barView.setBackgroundResource(ResourceHelper.getInstance().getSkinResId(R.drawable.bg_vote_item_unselected));
                }
                barView.setVisibility(View.VISIBLE);
            } else {
                barView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Held rather than applied to this layout; it is used on the option rows.
     */
    private View.OnLongClickListener longClickListener;
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l){
        longClickListener = l;
    }

    private View.OnClickListener clickListener;
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

}
