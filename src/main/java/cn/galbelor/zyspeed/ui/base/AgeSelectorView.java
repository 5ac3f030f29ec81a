/*
 * Full-screen age picker page with four age cards and a skip button. It is inflated from its own
 * layout and wired by ButterKnife. A tap on a card or on skip records the choice in the account
 * preferences. A card tap may also send the age once through UserInfoApi, then hides the titles
 * and the other cards. Every tap ends by handing the tapped card, or null for skip, to the close
 * listener, which InfoSelectorView turns into its dismiss animation. setOnCloseListener must be
 * called before any tap, because every branch calls the listener directly.
 */
package cn.galbelor.zyspeed.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zyspeed.R;

import unnamed.AccountManager;
import unnamed.DensityUtil;
import unnamed.DialogHost;
import rx.functions.Action1;
import unnamed.UserInfoApi;
import unnamed.WindowUtils;

public class AgeSelectorView extends RelativeLayout {
    View rootView;
    @BindView(R.id.bg)
    View bg;
    @BindView(R.id.skip)
    View btnSkip;
    @BindView(R.id.view_age_1)
    LinearLayout viewAge1;
    @BindView(R.id.view_age_2)
    LinearLayout viewAge2;
    @BindView(R.id.view_age_3)
    LinearLayout viewAge3;
    @BindView(R.id.view_age_4)
    LinearLayout viewAge4;
    @BindView(R.id.main_title)
    TextView mainTitle;
    @BindView(R.id.vice_title)
    TextView viceTitle;
    @BindView(R.id.tv_age_1)
    TextView tvAge1;
    @BindView(R.id.tv_age_2)
    TextView tvAge2;
    @BindView(R.id.tv_age_3)
    TextView tvAge3;
    @BindView(R.id.tv_age_4)
    TextView tvAge4;
    @BindView(R.id.iv_age_1)
    ImageView ivAge1;
    @BindView(R.id.iv_age_2)
    ImageView ivAge2;
    @BindView(R.id.iv_age_3)
    ImageView ivAge3;
    @BindView(R.id.iv_age_4)
    ImageView ivAge4;
    /**
     * Created in init and used only by selectAge to send the chosen age.
     */
    UserInfoApi ageRequester;
    /**
     * Receives the tapped card, or null on skip, and must be set before the user can tap.
     */
    OnCloseListener closeListener;

    /**
     * Single handler for skip and all four cards. The card branches differ only in the number they
     * store (1 to 4) and in which card stays visible.
     */
    @OnClick(value = {R.id.skip, R.id.view_age_1, R.id.view_age_2, R.id.view_age_3, R.id.view_age_4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.skip:
                // Skip marks the age as answered with agetype 0 and clears requireageselected
                // itself. It never reaches selectAge, so no server update is sent on skip.
                AccountManager.getPreferences().edit().putBoolean("ageselected", true).apply();
                AccountManager.getPreferences().edit().putInt("agetype", 0).apply();
                AccountManager.getPreferences().edit().putBoolean("requireageselected", false).apply();
                // Null tells InfoSelectorView there is no card to animate, so it only fades the
                // whole page.
                closeListener.onClose(null);
                break;
            case R.id.view_age_1:
                // Example: tapping the first card stores agetype 1 and passes 1 to selectAge.
                AccountManager.getPreferences().edit().putInt("agetype", 1).apply();
                selectAge(1);
                // hideViews clears the background, titles and labels. The other three cards are
                // then hidden, so only this card's image remains for the shrink-and-fade the host
                // runs on it.
                hideViews();
                tvAge1.setVisibility(View.INVISIBLE);
                viewAge2.setVisibility(View.INVISIBLE);
                viewAge3.setVisibility(View.INVISIBLE);
                viewAge4.setVisibility(View.INVISIBLE);
                // Passing this card lets InfoSelectorView scale it from 1 to 0.2 while the page
                // fades out.
                closeListener.onClose(viewAge1);
                break;
            case R.id.view_age_2:
                AccountManager.getPreferences().edit().putInt("agetype", 2).apply();
                selectAge(2);
                hideViews();
                tvAge2.setVisibility(View.INVISIBLE);
                viewAge1.setVisibility(View.INVISIBLE);
                viewAge3.setVisibility(View.INVISIBLE);
                viewAge4.setVisibility(View.INVISIBLE);
                closeListener.onClose(viewAge2);
                break;
            case R.id.view_age_3:
                AccountManager.getPreferences().edit().putInt("agetype", 3).apply();
                selectAge(3);
                hideViews();
                tvAge3.setVisibility(View.INVISIBLE);
                viewAge1.setVisibility(View.INVISIBLE);
                viewAge2.setVisibility(View.INVISIBLE);
                viewAge4.setVisibility(View.INVISIBLE);
                closeListener.onClose(viewAge3);
                break;
            case R.id.view_age_4:
                AccountManager.getPreferences().edit().putInt("agetype", 4).apply();
                selectAge(4);
                hideViews();
                tvAge4.setVisibility(View.INVISIBLE);
                viewAge1.setVisibility(View.INVISIBLE);
                viewAge2.setVisibility(View.INVISIBLE);
                viewAge3.setVisibility(View.INVISIBLE);
                closeListener.onClose(viewAge4);
                break;
        }
    }

    /**
     * Marks the age as answered. Only when requireageselected is true does it clear that flag and
     * send the age to updateInfo with 0 as the first argument.
     */
    private void selectAge(int age) {
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).apply();
        if (AccountManager.getPreferences().getBoolean("requireageselected", false)) {
            // The flag is cleared before the request is made, so a later selection never sends
            // again, even if this request fails.
            AccountManager.getPreferences().edit().putBoolean("requireageselected", false).apply();
            // Both subscribe callbacks are empty, so neither the response nor an error changes
            // anything in this view.
            ageRequester.updateInfo(0,age).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
    }

    public AgeSelectorView(Context context) {
        this(context, null);
    }

    public AgeSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains into this one, so init runs once per instance.
     */
    public AgeSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates view_selector_age into this layout and binds the fields. Binding must come first
     * because every later step uses bound views.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_selector_age, this, true);
        ButterKnife.bind(this, rootView);
        ageRequester = new UserInfoApi();
        // swallow clicks on the background
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // On Lollipop and later the skip button's top padding grows by the status bar height. For
        // example, 16 px plus a 72 px bar gives 88 px. The activity is resolved from the button's
        // context through DialogHost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = DialogHost.findActivity(btnSkip.getContext());
            btnSkip.setPadding(btnSkip.getPaddingLeft(), btnSkip.getPaddingTop() + WindowUtils.getStatusBarHeight(
                    activity.getWindow()), btnSkip.getPaddingRight(),
                    btnSkip.getPaddingBottom());
        }
        // Cards get a 10 dp elevation converted to pixels. ViewCompat applies it only on platforms
        // that support elevation.
        ViewCompat.setElevation(viewAge1, DensityUtil.dpToPx(10f));
        ViewCompat.setElevation(viewAge2, DensityUtil.dpToPx(10f));
        ViewCompat.setElevation(viewAge3, DensityUtil.dpToPx(10f));
        ViewCompat.setElevation(viewAge4, DensityUtil.dpToPx(10f));
        // Fake bold makes the Paint draw a heavier stroke for the labels without needing a bold
        // font face.
        tvAge1.getPaint().setFakeBoldText(true);
        tvAge2.getPaint().setFakeBoldText(true);
        tvAge3.getPaint().setFakeBoldText(true);
        tvAge4.getPaint().setFakeBoldText(true);
    }

    /**
     * Sets the four card images to the female_1 to female_4 drawables. InfoSelectorView calls it
     * when gendertype is 2, or when it is built with type 2.
     */
    public void loadAgeImages() {
        ivAge1.setImageDrawable(getResources().getDrawable(R.drawable.female_1));
        ivAge2.setImageDrawable(getResources().getDrawable(R.drawable.female_2));
        ivAge3.setImageDrawable(getResources().getDrawable(R.drawable.female_3));
        ivAge4.setImageDrawable(getResources().getDrawable(R.drawable.female_4));
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Shared by the four card branches. It makes the background transparent and hides skip, both
     * titles and all four labels, but leaves the card images untouched.
     */
    private void hideViews() {
        bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        btnSkip.setVisibility(View.INVISIBLE);
        mainTitle.setVisibility(View.INVISIBLE);
        viceTitle.setVisibility(View.INVISIBLE);
        tvAge1.setVisibility(View.INVISIBLE);
        tvAge2.setVisibility(View.INVISIBLE);
        tvAge3.setVisibility(View.INVISIBLE);
        tvAge4.setVisibility(View.INVISIBLE);
    }

    /**
     * Implemented by InfoSelectorView, which turns the argument into its dismiss animation.
     */
    public interface OnCloseListener {
        void onClose(View view);
    }
}
