/*
 * A horizontal up/down vote widget that shows one net count. bind sets the state, count and
 * listener and then redraws. A click on either arrow moves voteState among 1, 0 and -1, changes
 * the count locally, redraws, and reports the new pair to the listener with fromServer set to
 * false. applySkin colors the count by state and runs both on redraw and when the skin changes.
 */
package cn.galbelor.zyspeed.ad.newTTAd.AdUIItem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

import unnamed.NumberFormatUtil;
import unnamed.ResourceHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * 帖子浏览内容里面顶下
 */
public class SimplePostItemUpDownView extends LinearLayout implements SkinCompatSupportable {

    private Context context;

    private ImageView upArrow;
    private ImageView downArrow;
    // 1 顶，-1 踩，0 未投票
    private int voteState;
    private TextView tvUpCount;
    /**
     * Net score shown. Clicks change it locally by 1 or 2 without waiting for the server.
     */
    private int count;

    private OnVoteChangeListener voteListener;

    private int normalColorResId;

    public SimplePostItemUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.postitem_view_up_and_down, this);
        setOrientation(HORIZONTAL);

        tvUpCount = findViewById(R.id.tvUpCount);
        upArrow = findViewById(R.id.ivUpArrow);
        downArrow = findViewById(R.id.ivDownArrow);
        upArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpClick();
            }
        });
        downArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownClick();
            }
        });


        // Attributes are read by raw index, not by styleable constant: index 1 is the up drawable
        // and index 0 the down drawable. A result of 0 means unset, so the layout's default images
        // stay.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostItemUpDownView);
        int idNormalUpDrawable = typedArray.getResourceId(1, 0);
        int idNormalDownDrawable = typedArray.getResourceId(0, 0);

        if (idNormalUpDrawable != 0) {
            upArrow.setImageResource(idNormalUpDrawable);
        }

        if (idNormalDownDrawable != 0) {
            downArrow.setImageResource(idNormalDownDrawable);
        }

        // Required after reading a TypedArray so it can be reused.
        typedArray.recycle();
    }

    public void bind(int voteState, int count, OnVoteChangeListener voteListener) {
        this.voteState = voteState;
        this.count = count;
        this.voteListener = voteListener;
        updateView();
    }

    /**
     * No redraw happens here; the color takes effect on the next bind, click or skin change.
     */
    public void setNormalColorResId(int normalColorResId) {
        this.normalColorResId = normalColorResId;
    }

    private void updateView() {
        applySkin();
        tvUpCount.setText(NumberFormatUtil.format(count));

        if (voteState == 1) {
            upArrow.setSelected(true);
            downArrow.setSelected(false);
        } else if (voteState == -1) {
            upArrow.setSelected(false);
            downArrow.setSelected(true);
        } else {
            upArrow.setSelected(false);
            downArrow.setSelected(false);
        }
    }

    /**
     * Switching from a downvote to an upvote adds 2, because the downvote is undone and an upvote
     * added. For example, state -1 with count 10 becomes state 1 with count 12; a second up click
     * gives state 0 with count 11.
     */
    private void onUpClick() {
        if (voteState == 0) {
            voteState = 1;
            count++;
        } else if (1 == voteState) {
            voteState = 0;
            count--;
        } else if (-1 == voteState) {
            voteState = 1;
            count += 2;
        }

        updateView();
        if (voteListener != null) {
            voteListener.onVoteChanged(voteState, count, false);
        }
    }

    /**
     * Mirror of onUpClick: from state 1 with count 12 a down click gives -1 with 10, and another
     * down click gives 0 with 11.
     */
    private void onDownClick() {
        if (voteState == 0) {
            voteState = -1;
            count--;
        } else if (-1 == voteState) {
            voteState = 0;
            count++;
        } else if (1 == voteState) {
            voteState = -1;
            count -= 2;
        }

        updateView();
        if (voteListener != null) {
            voteListener.onVoteChanged(voteState, count, false);
        }
    }

    @Override
    public void applySkin() {

        if (voteState == -1) {
            int color = ResourceHelper.getInstance().getColor(R.color.CH_2);
            tvUpCount.setTextColor(color);
        } else if (voteState == 1) {
            int color = ResourceHelper.getInstance().getColor(R.color.CH_1);
            tvUpCount.setTextColor(color);
        } else {
            // With no color set, CT_3 is used. If the color resolves to 0, a fixed opaque color is
            // used so the count stays visible.
            int color = ResourceHelper.getInstance().getColor(normalColorResId == 0 ? R.color.CT_3 : normalColorResId);
            if (color == 0) {
                color = 0xFF999EAD;
            }
            tvUpCount.setTextColor(color);
        }
    }


    public interface OnVoteChangeListener {
        void onVoteChanged(int vote, int count, boolean fromServer);
    }

}
