/*
 * Inflates a fixed layout into this view and binds its rating bar, title, two labels and
 * description; setData fills them all in one call. Label text and background colour come from two
 * parallel four-entry arrays indexed by the tag number modulo 4, and the second label shows the
 * entry after the first, so tag 3 shows entries 3 and 0.
 */
package cn.galbelor.zyspeed.ui.media.local.adlandpage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class StarBarView extends RelativeLayout {


    /**
     * 标签背景，布局里使用shape drawable
     */
    private String[] labelTexts = new String[]{"官方", "推荐", "首发", "限免"};
    //标签背景颜色
    private int[] labelColors = new int[]{0xFF119BFE, 0xFF9E4DEE, 0xFFFC5C80, 0xFF32D585};

    public StarBarView(Context context) {
        super(context);
        initView();
    }

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private RatingBar ratingBar;
    private TextView titleText;
    private TextView label1;
    private TextView label2;
    private TextView descText;

    /**
     * Every constructor calls this, so the child views are bound before setData can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_ad_land_star_bar, this);
        bindViews();
    }

    private void bindViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        titleText = (TextView) findViewById(R.id.text_title);
        label1 = (TextView) findViewById(R.id.lab_1);
        label2 = (TextView) findViewById(R.id.lab_2);
        descText = (TextView) findViewById(R.id.des);
    }

    /**
     * whichTags must be zero or more, since the modulo of a negative number gives a negative array
     * index.
     */
    public void setData(float rating, String title, int numberPlayed, int whichTags) {
        ratingBar.setRating(rating);
        titleText.setText(title);
        descText.setText(numberPlayed + "个右友都在玩");
        applyLabelStyle(label1, whichTags);
        applyLabelStyle(label2, whichTags + 1);
    }

    public void applyLabelStyle(TextView label, int whichTags) {
        if (label == null) {
            return;
        }
        // mutate gives this label its own drawable state, so recolouring leaves other views that
        // share the shape resource unchanged; a background that is not a GradientDrawable keeps
        // its colour.
        if (label.getBackground() instanceof GradientDrawable) {
            GradientDrawable background = (GradientDrawable) label.getBackground();
            background = (GradientDrawable) background.mutate();
            background.setColor(labelColors[whichTags % 4]);
        }
        label.setText(labelTexts[whichTags % 4]);
        label.invalidate();
    }

}
