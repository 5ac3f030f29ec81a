/*
 * Draws a row item that switches between an unchosen look and a chosen look. init inflates
 * common_item_view, binds its children, reads the XML attributes into a ChosenAttrs, then sets up
 * the skin background helper and the adapter for the result list. The chosen flag and the
 * ChosenAttrs drive two passes: applyAttrs sets visibility, text sizes and default texts, and
 * applyResources sets icons and colours through ResourceHelper. Both rerun whenever the attrs or
 * the chosen flag change, and applyResources also reruns on a skin change. Setting a result text
 * marks the row chosen; tapping the clear icon makes it unchosen again.
 */
package cn.galbelor.zyspeed.widget.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;

import unnamed.ResourceHelper;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatBackgroundHelper;
import unnamed.TaggedViewAdapter;

/**
 * 公共Item View
 * 水平方向布局，支持：Item头部图标、标题、Tip文本、尾部图标、多选结果
 */
public class HorizontalChosenView extends FrameLayout implements SkinCompatSupportable {
    @BindView(R.id.item_icon)
    ImageView itemIcon;
    @BindView(R.id.item_title)
    AppCompatTextView itemTitle;
    @BindView(R.id.item_tip)
    TextView itemTip;
    @BindView(R.id.func_icon_enter)
    ImageView funcIconEnter;
    @BindView(R.id.func_icon_clear_choose)
    ImageView funcIconClearChoose;
    @BindView(R.id.result_options_viewgroup)
    SimpleScrollLinearView resultOptionsViewGroup;

    /**
     * One adapter per row, attached to resultOptionsViewGroup in initViews; it turns each String
     * item into a TextView.
     */
    private ResultOptionsAdapter optionAdapter = new ResultOptionsAdapter();
    /**
     * Starts false, so the first applyAttrs in init gives the unchosen look.
     */
    private boolean chosen = false;
    private ChosenAttrs attrsParam;
    private SkinCompatBackgroundHelper skinHelper;

    public HorizontalChosenView(Context context) {
        this(context, null);
    }

    public HorizontalChosenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalChosenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflated without attaching so the XML root's layout params can be copied and given
        // vertical centring before the view is added.
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_item_view, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootView.getLayoutParams());
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        super.addView(rootView, layoutParams);
        // Binding must come before setAttrsParam, because applyAttrs and applyResources write to
        // the bound child views.
        ButterKnife.bind(this, rootView);

        setAttrsParam(new ChosenAttrs(context, attrs));

        skinHelper = new SkinCompatBackgroundHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);

        initViews();
    }

    public void initViews() {
        resultOptionsViewGroup.setAdapter(optionAdapter);
        funcIconClearChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to unchosen restores titleText and tipText only when they are
                // non-empty; otherwise the text set while chosen stays on screen.
                HorizontalChosenView.this.setChosenState(false);
            }
        });
    }

    public void setResultTitle(String title) {
        this.setResultText(title, false);
    }

    /**
     * The chosen flag flips first; the chosen branch of applyAttrs does not touch texts, so the
     * text written here stays. With tip true and hideTipAfterChosen on (the default), the tip text
     * is set but its view is GONE.
     */
    public void setResultText(String text, boolean tip) {
        HorizontalChosenView.this.setChosenState(true);
        if (tip) {
            itemTip.setText(text);
        } else {
            itemTitle.setText(text);
        }
    }

    /**
     * Both passes dereference attrsParam, so a null argument throws here.
     */
    public void setAttrsParam(ChosenAttrs params) {
        this.attrsParam = params;
        this.applyAttrs();
        this.applyResources();
    }

    /**
     * Returns the stored object itself; editing its fields changes nothing on screen until
     * setAttrsParam or setChosenState reapplies them.
     */
    public ChosenAttrs getAttrsParam() {
        return this.attrsParam;
    }

    public void setChosenState(boolean chosen) {
        this.chosen = chosen;
        this.applyAttrs();
        this.applyResources();
    }

    @Override
    public void applySkin() {
        // skinHelper is assigned partway through init, so the check covers a call before that
        // point.
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
        // Icons and colours are fetched again through ResourceHelper so they follow the current
        // skin.
        this.applyResources();
    }

    private void applyResources() {
        // An id rejected by isValidResId is skipped and the view keeps whatever it showed before.
        if (isValidResId(attrsParam.enterIconRes)) {
            funcIconEnter.setImageDrawable(ResourceHelper.getInstance().getDrawable(attrsParam.enterIconRes));
        }
        if (isValidResId(attrsParam.clearIconRes)) {
            funcIconClearChoose.setImageDrawable(ResourceHelper.getInstance().getDrawable(attrsParam.clearIconRes));
        }
        // Only icon and colours depend on the state; the enter and clear icons above are the same
        // in both.
        if (chosen) {
            if (isValidResId(attrsParam.iconResAfterChosen)) {
                itemIcon.setImageDrawable(ResourceHelper.getInstance().getDrawable(attrsParam.iconResAfterChosen));
            }
            if (isValidResId(attrsParam.titleColorAfterChosen)) {
                itemTitle.setTextColor(ResourceHelper.getInstance().getColor(attrsParam.titleColorAfterChosen));
            }
            if (isValidResId(attrsParam.tipColorAfterChosen)) {
                itemTip.setTextColor(ResourceHelper.getInstance().getColor(attrsParam.tipColorAfterChosen));
            }
        } else {
            if (isValidResId(attrsParam.iconResBeforeChosen)) {
                itemIcon.setImageDrawable(ResourceHelper.getInstance().getDrawable(attrsParam.iconResBeforeChosen));
            }
            if (isValidResId(attrsParam.titleColorBeforeChosen)) {
                itemTitle.setTextColor(ResourceHelper.getInstance().getColor(attrsParam.titleColorBeforeChosen));
            }
            if (isValidResId(attrsParam.tipColorBeforeChosen)) {
                itemTip.setTextColor(ResourceHelper.getInstance().getColor(attrsParam.tipColorBeforeChosen));
            }
        }
    }

    private void applyAttrs() {
        if (attrsParam.visible) {
            resultOptionsViewGroup.setVisibility(VISIBLE);
        } else {
            resultOptionsViewGroup.setVisibility(GONE);
        }
        // Title size is applied in both states, in raw pixels as read by ChosenAttrs.
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrsParam.titleFontSize);
        if (this.chosen) {
            if (attrsParam.hideTipAfterChosen) {
                itemTip.setVisibility(GONE);
            } else {
                itemTip.setVisibility(VISIBLE);
            }
            itemTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrsParam.tipFontSizeAfterChosen);
            // showClearIcon swaps the enter arrow for the clear icon, so after this pass only one
            // of the two is visible.
            if (attrsParam.showClearIcon) {
                funcIconEnter.setVisibility(GONE);
                funcIconClearChoose.setVisibility(VISIBLE);
            } else {
                funcIconEnter.setVisibility(VISIBLE);
                funcIconClearChoose.setVisibility(GONE);
            }
        } else {
            // A null or empty titleText or tipText leaves the current text unchanged.
            if (!TextUtils.isEmpty(attrsParam.titleText)) {
                itemTitle.setText(attrsParam.titleText);
            }
            if (!TextUtils.isEmpty(attrsParam.tipText)) {
                itemTip.setText(attrsParam.tipText);
            }
            // In the unchosen state the tip is always visible, whatever hideTipAfterChosen says.
            itemTip.setVisibility(VISIBLE);
            itemTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrsParam.tipFontSizeBeforeChosen);
            funcIconEnter.setVisibility(VISIBLE);
            funcIconClearChoose.setVisibility(GONE);
        }
    }

    /**
     * Rejects 0, rejects every id while ResourceHelper has no instance, and rejects ids whose hex
     * form starts with "1"; e.g. 0x7f080012 gives "7f080012" and passes, 0x1060000 gives "1060000"
     * and is rejected.
     */
    private boolean isValidResId(int resId) {
        if (resId == 0) {
            return false;
        }
        if (ResourceHelper.getInstance() == null) {
            return false;
        }
        return !Integer.toHexString(resId).startsWith("1");
    }

    class ResultOptionsAdapter extends TaggedViewAdapter {
        private ResultOptionsAdapter() {
        }

        @Override
        public String getTag() {
            // Tag returned to TaggedViewAdapter as this adapter's tag.
            return "commonItemViewResultOptions";
        }

        @Override
        public void onBindView(View view, Object data) {
            // Items must be Strings; any other type throws ClassCastException at this cast.
            bindOptionText(view, (String) data);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_item_view_option_item, parent, false);
        }

        public void bindOptionText(View view, String data) {
            // Assumes the root of common_item_view_option_item is a TextView.
            TextView testView = ((TextView) view);
            testView.setText(data);
        }
    }

    /**
     * Holds the values for both states. The field initialisers serve the Context-only constructor,
     * and the AttributeSet constructor repeats most of them as fallbacks.
     */
    public static class ChosenAttrs {
        public int iconResAfterChosen = 0;
        public int iconResBeforeChosen = 0;
        public int titleFontSize;
        public int titleColorAfterChosen = R.color.CT_1;
        public int titleColorBeforeChosen = R.color.CT_2;
        public String titleText;
        public String tipText;
        public boolean hideTipAfterChosen = true;
        public int tipFontSizeAfterChosen;
        public int tipFontSizeBeforeChosen;
        public int tipColorAfterChosen = R.color.CT_1;
        public int tipColorBeforeChosen = R.color.CT_4;
        public int enterIconRes = R.drawable.ic_dt_privacy_arrow;
        public int clearIconRes = R.drawable.ic_clear_choose;
        public boolean showClearIcon = false;
        public boolean visible = false;

        public ChosenAttrs(Context context, AttributeSet attrs) {
            Resources resources = context.getResources();
            // Each index is a position within the HorizontalChosenView styleable array, so these
            // numbers must track that array whenever its attributes change.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalChosenView);
            try {
                this.iconResAfterChosen = ta.getResourceId(2, 0);
                this.iconResBeforeChosen = ta.getResourceId(3, 0);
                this.titleText = ta.getString(5);
                // Sizes are read as pixel dimensions, falling back to the F3_text or F5_text
                // dimension.
                this.titleFontSize = ta.getDimensionPixelSize(15, resources.getDimensionPixelSize(R.dimen.F3_text));
                this.titleColorAfterChosen = ta.getResourceId(13, R.color.CT_1);
                this.titleColorBeforeChosen = ta.getResourceId(14, R.color.CT_2);
                this.tipText = ta.getString(4);
                this.hideTipAfterChosen = ta.getBoolean(8, true);
                this.tipFontSizeAfterChosen = ta.getDimensionPixelSize(11, resources.getDimensionPixelSize(R.dimen.F3_text));
                this.tipFontSizeBeforeChosen = ta.getDimensionPixelSize(12, resources.getDimensionPixelSize(R.dimen.F5_text));
                this.tipColorAfterChosen = ta.getResourceId(9, R.color.CT_1);
                this.tipColorBeforeChosen = ta.getResourceId(10, R.color.CT_4);
                this.enterIconRes = ta.getResourceId(1, R.drawable.ic_dt_privacy_arrow);
                this.clearIconRes = ta.getResourceId(0, R.drawable.ic_clear_choose);
                this.showClearIcon = ta.getBoolean(7, false);
                this.visible = ta.getBoolean(6, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycled in finally so the TypedArray is released even when a read fails.
                ta.recycle();
            }
        }

        /**
         * For building attrs in code: title and tip text stay null, so applyAttrs keeps the views'
         * existing texts, and visible stays false, which hides the result list.
         */
        public ChosenAttrs(Context context) {
            Resources resources = context.getResources();
            this.titleFontSize = resources.getDimensionPixelSize(R.dimen.F3_text);
            this.tipFontSizeAfterChosen = resources.getDimensionPixelSize(R.dimen.F3_text);
            this.tipFontSizeBeforeChosen = resources.getDimensionPixelSize(R.dimen.F5_text);
        }
    }
}
