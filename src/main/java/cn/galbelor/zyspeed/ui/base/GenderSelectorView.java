/*
 * Gender picker page with male, female and skip targets, inflated from its own layout and wired by
 * ButterKnife. Each choice writes gendertype (0 for skip, 1 for male, 2 for female) to the account
 * preferences, then calls the tab-change listener. InfoSelectorView uses that call to load the
 * matching age images and scroll to the age page. The listener must be set before any tap.
 */
package cn.galbelor.zyspeed.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zyspeed.R;

import unnamed.AccountManager;
import unnamed.DialogHost;
import unnamed.WindowUtils;

public class GenderSelectorView extends RelativeLayout {
    View rootView;
    @BindView(R.id.bg)
    View bg;
    @BindView(R.id.skip)
    View btnSkip;
    @BindView(R.id.main_title)
    View mainTitle;
    @BindView(R.id.vice_title)
    View viceTitle;
    @BindView(R.id.ivMale)
    View ivMale;
    @BindView(R.id.ivFemale)
    View ivFemale;
    @BindView(R.id.ivMale_title)
    View ivMaleTitle;
    @BindView(R.id.ivFemale_title)
    View ivFemaleTitle;
    /**
     * Receives the tapped image, or null on skip. InfoSelectorView reads gendertype from
     * preferences, not from this argument.
     */
    private OnChangeTabListener changeTabListener;

    /**
     * Skip stores 0 and leaves titles and images visible, unlike the male and female handlers.
     */
    @OnClick
    public void onSkip() {
        AccountManager.getPreferences().edit().putInt("gendertype", 0).apply();
        changeTabListener.onTabChange(null);
    }

    @OnClick
    public void onMale() {
        AccountManager.getPreferences().edit().putInt("gendertype", 1).apply();
        // Removing the listener stops a second tap on the same image from repeating the write and
        // the page change.
        ivMale.setOnClickListener(null);
        hideViews();
        // After this only the chosen image remains visible.
        ivFemale.setVisibility(View.INVISIBLE);
        changeTabListener.onTabChange(ivMale);
    }

    @OnClick
    public void onFemale() {
        AccountManager.getPreferences().edit().putInt("gendertype", 2).apply();
        ivFemale.setOnClickListener(null);
        hideViews();
        ivMale.setVisibility(View.INVISIBLE);
        changeTabListener.onTabChange(ivFemale);
    }

    public GenderSelectorView(Context context) {
        this(context, null);
    }

    public GenderSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Same setup as the age page: inflate, bind, absorb background clicks, and on Lollipop and
     * later add the status bar height to the skip button's top padding.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_selector_gender, this, true);
        ButterKnife.bind(this, rootView);
        // swallow clicks on the background
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = DialogHost.findActivity(btnSkip.getContext());
            btnSkip.setPadding(btnSkip.getPaddingLeft(), btnSkip.getPaddingTop() + WindowUtils.getStatusBarHeight(activity
                            .getWindow()),
                    btnSkip.getPaddingRight(), btnSkip.getPaddingBottom());
        }
    }

    /**
     * Clears the background and hides skip, both titles and both image captions. Which image to
     * hide is left to the callers.
     */
    private void hideViews() {
        bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        btnSkip.setVisibility(View.INVISIBLE);
        mainTitle.setVisibility(View.INVISIBLE);
        viceTitle.setVisibility(View.INVISIBLE);
        ivMaleTitle.setVisibility(View.INVISIBLE);
        ivFemaleTitle.setVisibility(View.INVISIBLE);
    }

    public void setChangeTabListener(OnChangeTabListener changeTabListener) {
        this.changeTabListener = changeTabListener;
    }

    public interface OnChangeTabListener {
        void onTabChange(View view);
    }
}
