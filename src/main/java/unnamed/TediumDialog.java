/*
 * A dialog where the user gives reasons for disliking a post, either by tapping a listed reason or
 * by typing free text. bindPost builds the list from the post's own reasons followed by the
 * reasons from AppConfigManager, records the post and topic ids, and wires the views; show or
 * showFromView then opens the dialog. A tap or a text submission sends the chosen label ids and
 * the typed text to the OnReasonSelectedListener, then dismisses. List mode and input mode share
 * one layout, and switchMode toggles which views are visible.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.topic.data.PostTediumReason;

import com.izuiyou.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择不喜欢帖子原因的对话框
 */
public class TediumDialog extends Dialog implements ReportActions, View.OnClickListener {

    /**
     * Holds pid and, when the post has topic info, tid of the bound post.
     */
    private Map<String, Object> extras;// 基本信息
    /**
     * Reasons from app config. The item view uses them to give these entries a different icon and
     * to drop the text prefix.
     */
    private ArrayList<PostTediumReason> dislikedReasons;
    private OnReasonSelectedListener listener;

    private ListView reasonListView;
    private TextView confirmButton;
    private TextView tvTitle;
    private EditText inputEditText;
    private LinearLayout contentLayout;
    private View backView;
    private TextView titleView;
    private View inputContainer;
    private TextView inputCountView;
    private TextView otherReasonView;

    /**
     * Starts as an empty list so that setupListeners can check its size even when bindPost adds no
     * reasons.
     */
    private ArrayList<PostTediumReason> reasons = new ArrayList<>();
    /**
     * Cleared on each show, filled by a list tap, and turned into label ids in submitResult.
     */
    private ArrayList<PostTediumReason> selectedReasons = new ArrayList<>();


    @Override
    public void dismiss() {
        // Hides the soft keyboard before closing whenever a text view holds focus.
        View focusView = getCurrentFocus();
        if (focusView instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }

    public TediumDialog(Context context) {
        super(context, R.style.tediumDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing these flags lets the EditText in this dialog window bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and the window resizes when it opens, so the input row stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View v = View.inflate(getContext(), R.layout.tedium_post_view_container_v2, null);
        reasonListView = (ListView) v.findViewById(R.id.lvContent);
        confirmButton = (TextView) v.findViewById(R.id.tvConfirm);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        inputEditText = (EditText) v.findViewById(R.id.dialog_edittext);
        contentLayout = (LinearLayout) v.findViewById(R.id.llContent);
        backView = v.findViewById(R.id.iv_tedium_back);
        titleView = (TextView) v.findViewById(R.id.tv_tedium_title);
        inputContainer = v.findViewById(R.id.ll_input_content);
        inputCountView = (TextView) v.findViewById(R.id.tv_input_count);
        otherReasonView = (TextView) v.findViewById(R.id.tv_tedium_other_reason);
        setContentView(v);
    }

    @Override
    public void bindPost(PostDataBean post, Map<String, String> configMap, OnReasonSelectedListener listener) {
        this.listener = listener;
        // The post's reasons come first and the config reasons are appended after them, so list
        // positions follow that order.
        if (post != null && post.postTediumReasonList != null && !post.postTediumReasonList.isEmpty()) {
            reasons = new ArrayList<>(post.postTediumReasonList);
        }

        dislikedReasons = AppConfigManager.getInstance().getTediumReasons();
        if (dislikedReasons != null && !dislikedReasons.isEmpty()) {
            if (reasons == null) {
                reasons = new ArrayList<>();
            }
            reasons.addAll(dislikedReasons);
        }

        if (post != null) {
            extras = new HashMap<>();
            extras.put("pid", post._id);
            if (post.topicInfo != null) {
                extras.put("tid", post.topicInfo.topicID);
            }
        }
        // setupListeners reads reasons to decide how the list is shown, so it must run after the
        // list is built.
        setupListeners();

    }

    private void setupListeners() {
        setCanceledOnTouchOutside(true);
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        otherReasonView.setOnClickListener(this);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refreshes the confirm button's selected state and the character
                // count.
                updateInputState();
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send key submits even when the text is blank. Returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitResult();
                }
                return false;
            }
        });

        // Both branches start in list mode. When there are no reasons, the list is then hidden,
        // leaving only the other-reason entry.
        if (reasons.size() == 0) {
            switchMode(true);
            reasonListView.setVisibility(View.GONE);
        } else {
            switchMode(true);
            ReasonAdapter adapter = new ReasonAdapter(reasons);
            reasonListView.setAdapter(adapter);
            reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing the text means a list tap submits only the tapped reason's id, with
                    // empty content.
                    inputEditText.setText("");
                    selectedReasons.add(reasons.get(position));
                    submitResult();
                }
            });
        }
    }


    private void switchMode(boolean reasonList) {
        if (reasonList) {
            InputTouchUtils.hideKeyboard(inputEditText);
        } else {
            InputTouchUtils.showKeyboard(inputEditText);
        }


        reasonListView.setVisibility(reasonList ? View.VISIBLE : View.GONE);
        otherReasonView.setVisibility(reasonList ? View.VISIBLE : View.GONE);
        backView.setVisibility(reasonList ? View.GONE : View.VISIBLE);
        inputContainer.setVisibility(reasonList ? View.GONE : View.VISIBLE);
        confirmButton.setVisibility(reasonList ? View.GONE : View.VISIBLE);
        // The title reads "choose the reason you dislike" in list mode and "enter another reason
        // to block" in input mode.
        titleView.setText(reasonList ? "选择你不喜欢的原因" : "输入其他屏蔽理由");

    }

    private void updateInputState() {
        // Text that is only whitespace counts as empty, so the button is unselected and the
        // counter reads 0/200. Otherwise the counter shows the raw length: "  hi " gives 5/200.
        // The 200 is only displayed here.
        boolean empty = TextUtils.isEmpty(inputEditText.getText()) || TextUtils.isEmpty(inputEditText.getText().toString().trim());
        // onClick reads this selected state to decide whether confirm submits.
        confirmButton.setSelected(!empty);
        inputCountView.setText((!empty ? inputEditText.getText().length() : 0) + "/200");
    }


    @Override
    public void show() {
        // Cleared before showing so that a reopened dialog does not resend earlier picks.
        selectedReasons.clear();
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus 22 dp, applied after super.show.
        params.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(22);
        window.setAttributes(params);
    }

    @Override
    public void showFromView(View anchorView) {
        selectedReasons.clear();
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(22);
        // With top gravity, params.y is an offset from the top of the window area.
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);


        int[] pos = new int[2];
        anchorView.getLocationOnScreen(pos);
        int statusHeight = StatusBarUtils.getStatusBarHeight(BaseApplication.getAppContext());

        // This is the anchor's top edge measured from below the status bar.
        int listViewY = pos[1] - statusHeight;

        // Estimated dialog height is 117 dp plus 45 dp per reason: 4 reasons give 297 dp.
        int dialogHeight = DensityUtil.dpToPx(117) + DensityUtil.dpToPx(45) * reasons.size();

        // The dialog opens above the anchor when the space above is at least the estimated height
        // plus 50 dp, and below it otherwise. At 1 px per dp, an anchor top of 500 with height 297
        // gives 450 >= 297, so y = 500 - 297 + anchorHeight/3 + 10. At 300, 250 < 297, so y = 300
        // + 2*anchorHeight/3 + 4.
        if (listViewY - DensityUtil.dpToPx(50) >= dialogHeight) {
            window.setWindowAnimations(R.style.tediumDialogUpWindowAnim);
            params.y = (int) (listViewY - dialogHeight + anchorView.getHeight() * 1.f / 3 + DensityUtil.dpToPx(10));
        } else {
            window.setWindowAnimations(R.style.tediumDialogDownWindowAnim);
            params.y = (int) (listViewY + anchorView.getHeight() * 2.f / 3 + DensityUtil.dpToPx(4));
        }

        window.setAttributes(params);

        // Fades the dim behind the window from 0 to 0.4 over 100 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 0.4f);
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                getWindow().setDimAmount(alpha);
            }
        });
        valueAnimator.start();
    }


    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                dismissDialog();
            }
            break;
            case R.id.tvConfirm: {
                // Confirm submits only when updateInputState has marked the text non-blank.
                if (confirmButton.isSelected()) {
                    submitResult();
                }

            }
            break;
            case R.id.iv_tedium_back: {
                // 返回到列表显示状态（从选择其他理由切换回选择理由）
                switchMode(true);
            }
            break;
            case R.id.tv_tedium_other_reason: {
                // 切换到输入状态
                switchMode(false);
            }
            break;
            default: {

            }
            break;
        }
    }

    private void submitResult() {
        // Label ids are sent as strings. When no list item was tapped the list is empty, and the
        // typed text carries the reason alone.
        ArrayList<String> results = new ArrayList<>();
        if (!selectedReasons.isEmpty()) {
            for (PostTediumReason reason : selectedReasons) {
                results.add(String.valueOf(reason.labelID));
            }
        }

        // Without a listener the dialog still closes, but nothing is reported.
        if (listener != null) {
            String content = inputEditText.getText().toString();
            listener.onReasonSelected(results, content);
        }
        dismissDialog();
    }


    /**
     * getItem and getItemId return placeholders. The item click listener reads from the dialog's
     * reasons list by position instead.
     */
    class ReasonAdapter extends BaseAdapter {
        public ArrayList<PostTediumReason> reasons;

        public ReasonAdapter(ArrayList<PostTediumReason> reasons) {
            this.reasons = reasons;
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their TediumReasonItemView in the view tag, which is set again
            // after binding.
            TediumReasonItemView itemView = null;
            if (convertView != null) {
                itemView = (TediumReasonItemView) convertView.getTag();
            } else {
                itemView = new TediumReasonItemView(getContext());
                convertView = itemView.getView();
            }

            itemView.bindReason(reasons.get(position));
            convertView.setTag(itemView);
            return convertView;
        }
    }

    class TediumReasonItemView extends BaseCommentView {
        private ImageView iconView;
        private TextView contentView;
        private PostTediumReason reason;

        protected TediumReasonItemView(Context context) {
            super(context);
        }

        @Override
        protected View createView(LayoutInflater layoutInflater) {
            return layoutInflater.inflate(R.layout.tedium_post_listview_item_v2, null);
        }

        @Override
        protected void bindViews(View contentView) {
            iconView = (ImageView) contentView.findViewById(R.id.iv_dislike_reason);
            this.contentView = (TextView) contentView.findViewById(R.id.tvContent);
        }

        public void bindReason(PostTediumReason reason) {
            // Matching uses dislikedReasons.contains, so it follows PostTediumReason's equals.
            // Config reasons get the other icon and the bare label, while the rest get the "不喜欢："
            // ("dislike:") prefix.
            boolean alreadyDisliked = dislikedReasons != null && dislikedReasons.contains(reason);
            iconView.setImageResource(alreadyDisliked ? R.drawable.ic_dislike_reason_config : R.drawable.ic_dislike_reason);

            contentView.setText((alreadyDisliked ? "" : "不喜欢：") + reason.labelName);
            this.reason = reason;
        }
    }
}
