/*
 * Shows one of four child views (content, loading, error or empty) and sets the other three to
 * GONE. Callers first bind each view by id through the chainable bind methods, then drive the
 * display with setState. A view that was never bound, or whose id was not found, stays null and is
 * skipped by showView and hideView. The state starts at 3, so a first setState(3) returns early
 * and changes no visibility.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BaseLayout;

public class StateLayout extends BaseLayout {
    /**
     * 错误 view
     */
    private View errorView;
    /**
     * 空 view
     */
    private View emptyView;
    /**
     * content view
     */
    private View contentView;
    /**
     * loading view
     */
    private View loadingView;

    /**
     * 当前状态
     */
    private int state = 3;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置正文区域的 view, resid 为 view 的 id
     */
    public StateLayout bindContentView(int resid){
        // findViewById only finds descendants already added, so binding before the children are
        // inflated leaves the field null and that state shows nothing.
        contentView = findViewById(resid);
        return this;
    }

    public StateLayout bindLoadingView(int resid){
        loadingView = findViewById(resid);
        return this;
    }

    public StateLayout bindErrorView(int resid){
        errorView = findViewById(resid);
        return this;
    }

    public StateLayout bindEmptyView(int resid){
        emptyView = findViewById(resid);
        return this;
    }

    /**
     * 取状态
     */
    public int getState(){
        return state;
    }

    /**
     * 设置状态
     * @param state 状态：0 正文，1 加载中，2 错误，3 空
     */
    public void setState(int state){
        // Repeating the current state is ignored, except for 1 (loading), which always reruns
        // showLoading; e.g. calling setState(2) twice runs showError once.
        if(this.state == state && state != 1){
            return;
        }
        // The state is stored before the switch, so a value outside 0 to 3 is kept and reported by
        // getState but changes no visibility.
        this.state = state;

        switch (state){
            case 0:
                showContent();
                break;
            case 1:
                showLoading();
                break;
            case 2:
                showError();
                break;
            case 3:
                showEmpty();
                break;
        }
    }

    private void showContent(){
        showView(contentView);
        hideView(loadingView);
        hideView(errorView);
        hideView(emptyView);
    }

    private void showLoading(){
        showView(loadingView);
        hideView(contentView);
        hideView(errorView);
        hideView(emptyView);
    }

    private void showError(){
        showView(errorView);
        hideView(loadingView);
        hideView(contentView);
        hideView(emptyView);
    }

    private void showEmpty(){
        showView(emptyView);
        hideView(loadingView);
        hideView(errorView);
        hideView(contentView);
    }

    private void showView(View view){
        if(view != null){
            view.setVisibility(VISIBLE);
        }
    }

    private void hideView(View view){
        if(view != null){
            // GONE also frees the view's space in layout, so the shown view can take the whole
            // area.
            view.setVisibility(GONE);
        }
    }
}
