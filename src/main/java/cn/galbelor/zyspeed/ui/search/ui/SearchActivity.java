/*
 * Hosts the search screen: a text field above a pager of three result tabs, with a tab-title
 * indicator. Every edit of the field goes to the SearchController singleton, and the clear button
 * shows only while there is text. The referrer given to start travels through the intent into the
 * pager adapter. Page and text listeners are attached in onResume and detached in onPause, and the
 * indicator mirrors the pager's scroll and selection callbacks.
 */
package cn.galbelor.zyspeed.ui.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.TBViewPager;
import cn.galbelor.zyspeed.ui.widget.indicator.MagicIndicator;

import com.izuiyou.common.base.BaseApplication;

import java.util.Arrays;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DensityUtil;
import unnamed.DisplayUtil;
import unnamed.HintControllers;
import unnamed.InputTouchUtils;
import unnamed.SearchController;
import unnamed.SearchPagerAdapter;
import unnamed.TabNavigator;
import unnamed.TabTitleAdapter;
import unnamed.WindowUtils;

public class SearchActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, TextWatcher {
    @BindView(R.id.indicator)
    MagicIndicator indicator;
    private TabTitleAdapter titleAdapter = new TabTitleAdapter();

    @BindView(R.id.viewPager)
    TBViewPager viewPager;

    /**
     * The title adapter and the pager adapter both get this list, so tab index i has the same
     * title in each.
     */
    private static List<String> TAB_TITLES = Arrays.asList("话题", "帖子", "用户");
    private SearchPagerAdapter pagerAdapter;

    @BindView(R.id.search_input)
    EditText searchInput;

    @BindView(R.id.search_input_clear)
    View search_input_clear;

    @BindView(R.id.header)
    LinearLayout header;

    private Unbinder unbinder;

    /**
     * Puts referFrom under "search_from", the key onCreate reads back and passes to the pager
     * adapter.
     */
    public static void start(Context from, String referFrom) {
        Intent intent = new Intent(from, SearchActivity.class);
        intent.putExtra("search_from", referFrom);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_search_container);
        unbinder = ButterKnife.bind(this);

        // The top padding equals the status bar height, which moves the header's contents below
        // the status bar.
        header.setPadding(0, WindowUtils.getStatusBarHeight(BaseApplication.getAppContext()), 0, 0);

        searchInput.setHint("搜索话题 / 帖子 / 用户");
        // Only the key code is checked, not the action, so both the down and the up event of ENTER
        // land here. Each is consumed, hides the keyboard and makes the field unfocusable.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    DisplayUtil.hideSoftInput(view);
                    searchInput.setFocusable(false);
                    return true;
                }
                return false;
            }
        });

        // setFocusable(false) after ENTER also clears focusable-in-touch-mode, so the next touch
        // turns it back on. Returning false lets the field handle the touch and take focus as
        // usual.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput != null && !searchInput.isFocusableInTouchMode()) {
                    searchInput.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        search_input_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // The navigator uses adjust mode, no smooth scroll and a 9dp gap between titles. Its
        // adapter is attached before the adapter's data is set.
        TabNavigator commonNavigator = new TabNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSmoothScroll(false);
        commonNavigator.setSpace(DensityUtil.dpToPx(9.0F));
        commonNavigator.setIsNeedMargin(false);
        commonNavigator.setAdapter(titleAdapter);
        indicator.setNavigator(commonNavigator);
        titleAdapter.setData(TAB_TITLES);

        // With no extras, referFrom stays "". If extras exist but lack the key, Bundle.getString
        // returns null and that null reaches the adapter.
        Bundle data = getIntent().getExtras();
        String referFrom = "";
        if (data != null) {
            referFrom = data.getString("search_from");
        }
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), TAB_TITLES, referFrom);
        viewPager.setAdapter(pagerAdapter);

        // Every touch on the pager is handed to InputTouchUtils together with the search field.
        viewPager.setTouchListener(new TBViewPager.TouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                InputTouchUtils.handleTouch(ev, searchInput);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listener lists do not check for duplicates. Attaching here and detaching in
        // onPause keeps one registration of each while resumed and none while paused.
        viewPager.addOnPageChangeListener(this);
        searchInput.addTextChangedListener(this);
        if (titleAdapter != null) {
            titleAdapter.bindViewPager(viewPager);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.removeOnPageChangeListener(this);
        searchInput.removeTextChangedListener(this);
        if (titleAdapter != null) {
            titleAdapter.unbindViewPager();
        }
    }

    @Override
    public void onDestroy() {
        // The controller is told first, before super.onDestroy and before the bindings and the
        // pager adapter are released.
        SearchController.getInstance().onDestroy();
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling finishes the screen.
        DisplayUtil.hideSoftInputFrom(this, searchInput);
        super.onBackPressed();
    }

    @OnClick(R.id.search_input_clear)
    public void clearSearchInput() {
        searchInput.setText("");
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        // Routes through onBackPressed so the cancel button also hides the keyboard.
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        if (indicator != null) {
            indicator.onPageScrolled(i, v, i1);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.onPageSelected(position);
        }

        // Only the first tab turns dark mode on; selecting position 1 or 2 calls
        // setDarkMode(false).
        if (isImmersiveEnabled()) {
            HintControllers.with(this).setDarkMode(position == 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(i);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the whole current text, not the changed range. After the clear button sets "", the
        // controller gets "" and the button becomes INVISIBLE, which keeps its layout space.
        SearchController.getInstance().onSearchTextChanged(String.valueOf(s));
        search_input_clear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
