/*
 * Presents a list of report reasons with check marks and an optional text box, and hands the
 * chosen reason keys and the text to an OnReasonSelectedListener. Callers bind a post, or only
 * reasons through setReasons, which builds the adapter. For topic posts it also fetches a topic
 * type and writes it into the reason map under key "4". Check state lives in selectedReasons,
 * which the adapter, the item click listener and submitSelection share, and every show clears it.
 * Confirm or the keyboard's send action submits, and an empty selection with no typed text shows a
 * warning instead of closing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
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
import cn.galbelor.zyspeed.json.topic.TopicTypeJson;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ReportDialog extends Dialog implements ReportActions, View.OnClickListener {


    /**
     * Row holder for one reason: it keeps the key it was bound to and uses the check icon's
     * selected state as its checked flag.
     */
    class ReportItemView extends BaseCommentView {

        private TextView contentText;
        private ImageView checkIcon;
       private  String reasonKey;

       protected ReportItemView(Context context) {
            super(context);
        }

        @Override
        protected View createView(LayoutInflater layoutInflater) {
            return layoutInflater.inflate(R.layout.tedium_post_listview_item, null);
        }

        @Override
        protected void bindViews(View headerView) {
            contentText = (TextView) headerView.findViewById(R.id.tvContent);
            checkIcon = (ImageView) headerView.findViewById(R.id.ivCheck);
        }

        public void bindReason(String reasonKey, String reason) {
            contentText.setText(reason);
            this.reasonKey = reasonKey;
        }

        public String getReasonKey() {
            return reasonKey;
        }

        public boolean isSelected() {
            return checkIcon.isSelected();
        }

        public void setChecked(boolean selected) {
            checkIcon.setSelected(selected);
        }
    }

    /**
     * The adapter holds the dialog's reason map by reference, so puts made by applyTopicType show
     * up after notifyDataSetChanged.
     */
    class ReportReasonAdapter extends BaseAdapter {
        public Map<String, String> reasonMap;

        public ReportReasonAdapter(Map<String, String> reason) {
            reasonMap = reason;
        }

        @Override
        public int getCount() {
            return reasonMap.size();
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
            ReportItemView itemView;
            // Recycled rows carry their ReportItemView in the tag set at the end of this method,
            // and the item click listener reads the same tag.
            if (convertView != null) {
                itemView = (ReportItemView) convertView.getTag();
            } else {
                itemView = new ReportItemView(getContext());
                convertView = itemView.getView();
            }
            // Maps a position to a key by the insertion order of the LinkedHashMap, so for keys
            // "1", "2", "3" position 2 yields "3". The key array is rebuilt on every call.
            String key = (String) reasonMap.keySet().toArray()[position];
            String value = reasonMap.get(key);
            // The second row (position 1) gets the topic name appended after a full-width colon
            // when the bound post has one.
            if (position == 1 && post != null && post.topicInfo != null && !TextUtils.isEmpty(post.topicInfo.topicName)) {
                value = value + "：" + post.topicInfo.topicName;
            }
            itemView.bindReason(key, value);
            // Check state is restored from selectedReasons rather than taken from the recycled
            // view, so scrolling does not move checks between rows.
            itemView.setChecked(selectedReasons.contains(key));
            convertView.setTag(itemView);
            return convertView;
        }
    }

    private PostDataBean post;
    /**
     * Starts empty, and bindPost replaces it with a copy only when given a non-empty map, so a
     * null or empty argument keeps the previous reasons.
     */
    private Map<String, String> reasonMap = new LinkedHashMap<>();
    /**
     * Keys of the checked rows, in the order they were checked.
     */
    private ArrayList<String> selectedReasons = new ArrayList<>();
    private OnReasonSelectedListener reasonListener;
    private ListView listView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView tvTitle;
    private EditText inputEdit;
    /**
     * Holds the post id under "pid" and, for topic posts, the topic id under "tid". It is rebuilt
     * on each bind with a non-null post.
     */
    private Map<String, Object> extraData;

    public ReportDialog(Context context) {
        super(context);
        // No title bar and a transparent window background, so the inflated layout supplies the
        // whole look of the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View mContentView = View.inflate(getContext(), R.layout.tedium_post_view_container, null);
        listView = (ListView) mContentView.findViewById(R.id.lvContent);
        cancelView = (TextView) mContentView.findViewById(R.id.tvCancel);
        confirmView = (TextView) mContentView.findViewById(R.id.tvConfirm);
        LinearLayout llContent = (LinearLayout) mContentView.findViewById(R.id.llContent);
        tvTitle = (TextView) mContentView.findViewById(R.id.tvTitle);
        inputEdit = (EditText) mContentView.findViewById(R.id.dialog_edittext);
        setContentView(mContentView);
    }

    /**
     * Binds reasons without a post, so the text box is hidden and no topic type is loaded.
     */
    public void setReasons(Map<String, String> reasons, OnReasonSelectedListener listener) {
        this.bindPost(null, reasons, listener);
    }

    /**
     * A null or empty title leaves the layout's current title text in place.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void bindPost(final PostDataBean post, Map<String, String> reasons, OnReasonSelectedListener listener) {
        this.post = post;
        this.reasonListener = listener;
        if (reasons != null && reasons.size() > 0) {
            this.reasonMap = new LinkedHashMap<>(reasons);
        }
        // The adapter is set here synchronously, before loadTopicType starts its request, so
        // applyTopicType finds it when the type arrives.
        setupList();
        if (post != null && post.topicInfo != null) {
            loadTopicType(post.topicInfo.topicID);
        } else {
            inputEdit.setVisibility(View.GONE); //非话题不显示输入框
        }

        if (post != null) {
            this.extraData = new HashMap<>();
            extraData.put("pid", post._id);
            if (post.topicInfo != null) {
                extraData.put("tid", post.topicInfo.topicID);
            }
        }
    }

    /**
     * Both buttons are wired even when there are no reasons. With an empty map, no adapter, item
     * listener or editor listener is set.
     */
    public void setupList() {
        setCanceledOnTouchOutside(true);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        if (reasonMap.size() == 0) {
            return;
        }

        ReportReasonAdapter adapter = new ReportReasonAdapter(reasonMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's holder comes from its tag. Toggling updates both the icon and
                // selectedReasons, so later rebinding agrees with what the user sees.
                ReportItemView itemView = (ReportItemView) view.getTag();
                if (itemView.isSelected()) {
                    itemView.setChecked(false);
                    selectedReasons.remove(itemView.getReasonKey());
                } else {
                    itemView.setChecked(true);
                    selectedReasons.add(itemView.getReasonKey());
                }
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME's default handling in place after submitting.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    submitSelection();
                }
                return false;
            }
        });
    }

    @Override
    public void show() {
        // Each show starts with nothing checked, and the adapter refresh redraws rows so old
        // checks disappear. Typed text is not cleared here.
        selectedReasons.clear();
        if (listView.getAdapter() instanceof ReportReasonAdapter) {
            ((ReportReasonAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        super.show();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 84% of the screen width, truncated to an int: a 1080 px screen gives 907 px.
        lp.width = (int) (DensityUtil.getScreenWidth() * 0.84);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void showFromView(View view) {
        this.show();
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard when a text view, such as the reason input, holds focus, before
        // the window goes.
        View focusView = this.getCurrentFocus();
        if (focusView instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((TextView) focusView).getWindowToken(), 0);
        }
        super.dismiss();
    }

    public void close() {
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                close();
                break;
            case R.id.tvConfirm:
                submitSelection();
                break;
        }
    }

    /**
     * The result list is built fresh, so the listener gets a list separate from selectedReasons.
     * Typed text adds key "5" after the checked keys, so checked "1" and "3" plus text gives
     * ["1","3","5"]. The dialog closes only when that list is non-empty, and the text passed may
     * be empty.
     */
    private void submitSelection() {
        ArrayList<String> keys = new ArrayList<>();
        if (!selectedReasons.isEmpty()) {
            keys.addAll(selectedReasons);
        }
        if (!TextUtils.isEmpty(inputEdit.getText())) { //input edit not empty
            keys.add("5");
        }
        if (!keys.isEmpty()) {
            if (reasonListener != null) {
                reasonListener.onReasonSelected(keys, inputEdit.getText().toString());
            }
            close();
        } else {
            ToastUtil.showWarning("请选择一个屏蔽理由");
        }
    }

    private void loadTopicType(final long tid) {
        // Results are delivered on the main thread because applyTopicType touches the adapter.
        // Errors are only printed.
        new TopicApi().getTopicType(tid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopicTypeJson>() {
            @Override
            public void onNext(TopicTypeJson typeJson) {
                applyTopicType(typeJson);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void applyTopicType(final TopicTypeJson typeJson) {
        // Applies only when a type name is present and the reason list was built. If key "4"
        // already exists, put replaces its text in place; otherwise it becomes the last row.
        if (!TextUtils.isEmpty(typeJson.typeName) && reasonMap != null && listView != null && reasonMap.size() > 0) {
            reasonMap.put("4", typeJson.typeName);
            ReportReasonAdapter adapter = (ReportReasonAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
