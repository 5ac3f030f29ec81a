/*
 * Onboarding overlay that hosts the gender and age pickers as pages of a ViewPager. It fades
 * itself out once an age is chosen or skipped. The one-argument constructor shows gender first,
 * then scrolls to the age page when a gender is picked, loading the female age images if
 * gendertype is 2. The two-argument constructor shows only the age page. In both modes the age
 * page's close callback runs animateDismiss, which calls the OnInfoChangedListener and ends by
 * setting this view to GONE. setOnInfoChangedListener must be called before the age page closes.
 */
package cn.galbelor.zyspeed.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.DialogHost;
import unnamed.NotchScreenHelper;

public class InfoSelectorView extends RelativeLayout {

    @BindView(R.id.pager_content)
    ViewPager pagerContent;

    private View rootView;
    private AgeSelectorView ageView;
    private GenderSelectorView genderView;
    private OnInfoChangedListener infoChangedListener;
    /**
     * Shared by reference with SelectorPagerAdapter, so its order is the page order: gender at 0
     * and age at 1, or age alone.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Shared by both dismiss animations; it hides the overlay once the fade ends.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            InfoSelectorView.this.setVisibility(GONE);
        }
    };

    /**
     * Set only by the two-argument constructor; a value of 2 makes initAgeOnly load the female
     * images.
     */
    private int type = 0;

    private Context context;

    public InfoSelectorView(Context context) {
        super(context);
        // Both constructors set the same tag, so the overlay can be looked up by tag in either
        // mode.
        setTag("InfoSelectorView");
        this.context = context;
        init();
    }

    public InfoSelectorView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        setTag("InfoSelectorView");
        initAgeOnly();
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_selector_info, this, true);
        ButterKnife.bind(this, rootView);

        Activity activity = DialogHost.findActivity(getContext());
        // Pads the content down by the notch height when the window has one; for example, an 80 px
        // tall notch gives 80 px of top padding. This is skipped when no activity is found.
        if (activity != null && NotchScreenHelper.getInstance().hasNotch(activity.getWindow())) {
            setPadding(0, NotchScreenHelper.getInstance().getNotchSize(activity.getWindow()).height(), 0, 0);
        }

        genderView = new GenderSelectorView(this.context);
        ageView = new AgeSelectorView(this.context);
        // Gender is added first so it opens at position 0.
        pageViews.add(genderView);
        pageViews.add(ageView);
        pagerContent.setAdapter(new SelectorPagerAdapter(pageViews));
        pagerContent.setCurrentItem(0);
        genderView.setChangeTabListener(new GenderSelectorView.OnChangeTabListener() {
            @Override
            public void onTabChange(View view) {
                // gendertype is read back from preferences. Skip (0) and male (1) keep the card
                // images already set; only female (2) swaps them.
                if (AccountManager.getPreferences().getInt("gendertype", -1) == 2) {
                    ageView.loadAgeImages();
                }
                // Smooth scroll to the age page, which the replaced scroller runs in 200 ms.
                pagerContent.setCurrentItem(1, true);
            }
        });
        ageView.setOnCloseListener(new AgeSelectorView.OnCloseListener() {
            @Override
            public void onClose(View view) {
                animateDismiss(view);
            }
        });
        // replace the pager's scroller to control the page switch duration
        try {
            // mScroller is a private ViewPager field reached by reflection. If the lookup or
            // assignment throws, the empty catch leaves the pager's own scroller in place.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(pagerContent.getContext(), new AccelerateInterpolator());
            mScroller.set(pagerContent, scroller);
            // DurationScroller ignores the duration ViewPager asks for, so each page scroll now
            // takes 200 ms instead of its 1500 ms default.
            scroller.setScrollDuration(200);
        } catch (Exception e) {
        }
    }

    /**
     * Age-only setup: one page, with no notch padding and no scroller replacement.
     */
    private void initAgeOnly() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_selector_info, this, true);
        ButterKnife.bind(this, rootView);

        ageView = new AgeSelectorView(this.context);
        if (type == 2) {
            ageView.loadAgeImages();
        }
        pageViews.add(ageView);
        pagerContent.setAdapter(new SelectorPagerAdapter(pageViews));
        pagerContent.setCurrentItem(0);
        ageView.setOnCloseListener(new AgeSelectorView.OnCloseListener() {
            @Override
            public void onClose(View view) {
                animateDismiss(view);
            }
        });
    }

    /**
     * Calls onDismissing first, then fades the overlay. With an anchor card, the card shrinks from
     * 1 to 0.2 on both axes and its alpha runs from 0.4 to 0, while the root fades from 1 to 0,
     * all over 600 ms. With null (skip), only the root fades, over 700 ms. Either way the view
     * ends GONE but stays in its parent.
     */
    private void animateDismiss(View anchor) {
        infoChangedListener.onDismissing();

        if (anchor != null) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(rootView, ALPHA, 1f, 0f),
                    ObjectAnimator.ofFloat(anchor, SCALE_X, 1f, 0.2f),
                    ObjectAnimator.ofFloat(anchor, SCALE_Y, 1f, 0.2f),
                    ObjectAnimator.ofFloat(anchor, ALPHA, 0.4f, 0f));
            set.addListener(animatorListener);
            set.setDuration(600);
            set.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "Alpha", 1f, 0f);
            animator.addListener(animatorListener);
            animator.setDuration(700);
            animator.start();
        }

    }

    public void setOnInfoChangedListener(OnInfoChangedListener infoChangedListener) {
        this.infoChangedListener = infoChangedListener;
    }

    public interface OnInfoChangedListener {
        void onDismissing();
    }

    /**
     * Pages are the views themselves, so isViewFromObject compares by identity and instantiateItem
     * returns the same view it adds.
     */
    class SelectorPagerAdapter extends PagerAdapter {

        private List<View> views;

        public SelectorPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view instead of creating a new one, so each page keeps its state.
            // destroyItem must remove it before it can be added again.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Scroller that replaces any requested duration with mDuration in both startScroll overloads.
     */
    public class DurationScroller extends Scroller {

        private int mDuration = 1500;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setScrollDuration(int duration) {
            this.mDuration = duration;
        }

    }
}
