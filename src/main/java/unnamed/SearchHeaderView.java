/*
 * Search bar header made of an input, a clear icon and a cancel icon. Every edit to the input is
 * trimmed and reported to a SearchListener. The clear icon shows only while the trimmed text is
 * non-empty, and the cancel icon forwards to the listener. Listeners are wired inside bindViews
 * once the layout's views are found, and setHintAndListener then supplies the focus, the hint and
 * the callback.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;

public class SearchHeaderView extends BaseCommentView implements View.OnClickListener {

    private LinearLayout rootContainer;
    private EditText searchInput;
    private ImageView clearIcon;
    private ImageView cancelIcon;
    private SearchHeaderView.SearchListener searchListener;

    public SearchHeaderView(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_search_header, null);
    }

    @Override
    protected void bindViews(View headerView) {
        rootContainer = (LinearLayout) headerView.findViewById(R.id.ll_root_container);
        searchInput = (EditText) headerView.findViewById(R.id.etSearchKey);
        clearIcon = (ImageView) headerView.findViewById(R.id.ivClear);
        cancelIcon = (ImageView) headerView.findViewById(R.id.ivCancel);
        // Listeners are attached right after the views are looked up, because they reference these
        // fields.
        setupListeners();
    }

    public void setHintAndListener(String hint, SearchHeaderView.SearchListener listener) {
        // Focus goes to the input so it is ready for typing.
        searchInput.requestFocus();
        searchInput.setHint(hint);
        searchListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClear:
                // Clearing the text fires onTextChanged, which reports an empty keyword and hides
                // the clear icon.
                searchInput.setText("");
                break;
            case R.id.ivCancel:
                searchListener.cancel();
                break;
        }
    }

    private void setupListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range and trims it, so "  ab "
                // reports "ab", and whitespace-only input reports "" and hides the clear icon.
                String keyword = searchInput.getText().toString().trim();
                searchListener.onKeywordChanged(keyword);
                if (TextUtils.isEmpty(keyword)) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the bar's layout does
                    // not shift.
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    public interface SearchListener {
        void cancel();

        void onKeywordChanged(String keyword);
    }
}
