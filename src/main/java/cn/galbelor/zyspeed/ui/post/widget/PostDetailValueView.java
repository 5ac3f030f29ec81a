/*
 * Fills labelled statistics for a post from a FunctionValue, plus a cold-start figure passed in
 * separately, and opens a feedback dialog from a button in the same layout. initView inflates the
 * layout into this view and caches the eight TextViews. Every constructor calls it, so the views
 * exist before bindValue writes to them.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.topic.data.PostFunctionValueJson;

import java.text.DecimalFormat;

import unnamed.CommonDialog;
import unnamed.TimeFormatter;

/**
 * 详情页帖子价值布局
 */
public class PostDetailValueView extends LinearLayout {

    private TextView reviewCountView;
    private TextView createTimeView;
    private TextView shareCountView;
    private TextView reviewRateView;
    private TextView shareRateView;
    private TextView coldStartView;
    private TextView exposureView;
    private TextView ctrView;

    public PostDetailValueView(Context context) {
        super(context);
        initView();
    }

    public PostDetailValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostDetailValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_detail_value, this);
        reviewCountView = findViewById(R.id.post_detail_rc);
        createTimeView = findViewById(R.id.post_detail_ct);
        shareCountView = findViewById(R.id.post_detail_sc);
        reviewRateView = findViewById(R.id.post_detail_rr);
        shareRateView = findViewById(R.id.post_detail_sr);
        coldStartView = findViewById(R.id.post_detail_cb);
        exposureView = findViewById(R.id.post_detail_rec);
        ctrView = findViewById(R.id.post_detail_ctr);

    }

    /**
     * A null value hides the whole view. Otherwise each field is shown as its label followed by
     * its value. The feedback click listener is set again on every bind, replacing the previous
     * one.
     */
    public void bindValue(PostFunctionValueJson.FunctionValue postFunctionValue, int coldStartBoundary) {
        if (postFunctionValue == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        reviewCountView.setText(concatLabel("回复数：", String.valueOf(postFunctionValue.reviewCount)));
        // createTime is multiplied by 1000 before formatting, so it is passed on in milliseconds.
        // A createTime of 0 leaves the value empty instead of formatting a zero time.
        createTimeView.setText(concatLabel("创建时间：", String.valueOf(postFunctionValue.createTime == 0 ? "" : TimeFormatter.formatTime(postFunctionValue.createTime * 1000))));
        shareCountView.setText(concatLabel("分享数：", String.valueOf(postFunctionValue.shareCount)));
        reviewRateView.setText(formatRateLabel("评论率：", postFunctionValue.reviewRate));
        shareRateView.setText(formatRateLabel("分享率：", postFunctionValue.shareRate));
        coldStartView.setText(concatLabel("冷启动：", String.valueOf(coldStartBoundary)));
        exposureView.setText(concatLabel("曝光量：", String.valueOf(postFunctionValue.rec)));
        ctrView.setText(concatLabel("CTR：", String.valueOf(postFunctionValue.ctr)));
        findViewById(R.id.feedback_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });
    }

    private String concatLabel(String label, String value) {
        return label + value;
    }

    /**
     * Always prints eight decimal places with at least one integer digit. For example, 0.123456789
     * becomes 0.12345679 and 0.5 becomes 0.50000000.
     */
    private String formatRateLabel(String label, double value) {
        DecimalFormat format = new DecimalFormat("0.00000000");
        return label + format.format(value);
    }

    /**
     * Both the cancel and confirm buttons only hide the dialog through the same builder; nothing
     * entered in the dialog is read or sent.
     */
    private void showFeedbackDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback_dialog, null);
        dialogView.findViewById(R.id.dialog_feedback_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.hide();
                    }
                }
        );
        dialogView.findViewById(R.id.dialog_feedback_confirm).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.hide();
                    }
                }
        );
        builder.setContentView(dialogView).show();
    }

}
