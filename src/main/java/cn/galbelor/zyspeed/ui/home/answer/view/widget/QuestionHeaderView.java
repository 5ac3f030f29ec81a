/*
 * Builds the question header in code as three TextViews stacked top to bottom: question text,
 * answer count, then sort button. The owner fills it through setAnswerHeadViewData, refreshes the
 * count with updateReviewCount, and wires the sort button itself through getBtnSortByHotNew.
 */
package cn.galbelor.zyspeed.ui.home.answer.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * The question above its answers: its text, its answer count and the button of the answers'
 * order.
 */
public class QuestionHeaderView extends LinearLayout {
    private final String from;
    private final TextView questionView;
    private final TextView countView;
    private final TextView sortButton;

    public QuestionHeaderView(Context context, String from) {
        super(context);
        this.from = from;
        setOrientation(VERTICAL);
        questionView = new TextView(context);
        countView = new TextView(context);
        sortButton = new TextView(context);
        addView(questionView);
        addView(countView);
        addView(sortButton);
    }

    public void setAnswerHeadViewData(PostDataBean post) {
        questionView.setText(post.postContent);
        updateReviewCount(post);
    }

    public void updateReviewCount(PostDataBean post) {
        // The count is reviewCount plus a fixed suffix, so a reviewCount of 12 reads "12 个回答".
        countView.setText(post.reviewCount + " 个回答");
    }

    public TextView getBtnSortByHotNew() {
        // No click listener is set here; the caller attaches one to the returned view.
        return sortButton;
    }

    /** The button names the order shown. */
    public void setSortHighlight(boolean sortByHot) {
        sortButton.setText(sortByHot ? "按热度" : "按时间");
    }

    /** Takes the highlight off the question (shown while it is being answered). */
    public void clearHighlight() {
        // Only the question text's background is cleared; this class itself never sets one.
        questionView.setBackgroundColor(Color.TRANSPARENT);
    }
}
