/*
 * Inflates its own layout and keeps the five views. All four clickable views go to one onClick,
 * which calls the matching NavigationListener method. The constructor reads the XML attributes and
 * shows the option text and image only when they have content. The extra option has no attribute
 * and is set up only in code. Callers reach the option views through the getters to change or hide
 * them.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

/**
 * Title bar: a back button, a title, and on the right an option text, an option image and an
 * extra option image. The title, option text and option image can be set in XML (navTitle,
 * navOptionText, navOptionImage); the options stay hidden until they are given content.
 */
public class NavigationBar extends FrameLayout implements View.OnClickListener {

    /**
     * Clicks on the bar. The back button asks to close the page; each option has its own call.
     */
    public interface NavigationListener {
        /**
         * The back button was clicked.
         */
        void onRequestClose();

        /**
         * The option text was clicked.
         */
        void onPageShow();

        /**
         * The option image was clicked.
         */
        void onPageHide();

        /**
         * The extra option image was clicked.
         */
        void onPageDestroy();
    }

    private ImageView backView;
    private TextView titleView;
    private TextView optionText;
    private ImageView optionImage;
    private ImageView extraOption;
    private NavigationListener listener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this as the root, so the bar's views become its children and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this);
        backView = (ImageView) findViewById(R.id.nav_back);
        titleView = (TextView) findViewById(R.id.nav_title);
        optionText = (TextView) findViewById(R.id.nav_option_text);
        optionImage = (ImageView) findViewById(R.id.nav_option_image);
        extraOption = (ImageView) findViewById(R.id.nav_extra_option);
        // This view hears all four clicks; onClick tells them apart by identity.
        backView.setOnClickListener(this);
        optionText.setOnClickListener(this);
        optionImage.setOnClickListener(this);
        extraOption.setOnClickListener(this);

        // With no XML values, the title is set to null, which a TextView shows as empty, and
        // neither option is shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        setTitle(a.getString(R.styleable.NavigationBar_navTitle));
        String option = a.getString(R.styleable.NavigationBar_navOptionText);
        // An empty string counts as no text, so the option stays hidden.
        if (!TextUtils.isEmpty(option)) {
            setOptionText(option);
        }
        Drawable image = a.getDrawable(R.styleable.NavigationBar_navOptionImage);
        if (image != null) {
            optionImage.setImageDrawable(image);
            optionImage.setVisibility(VISIBLE);
        }
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Sets the option text and shows it.
     */
    public void setOptionText(CharSequence text) {
        optionText.setText(text);
        optionText.setVisibility(VISIBLE);
    }

    /**
     * Exposed so callers can change or hide the option text; setOptionText is the only method here
     * that shows it.
     */
    public TextView getOptionText() {
        return optionText;
    }

    public ImageView getOptionImageView() {
        return optionImage;
    }

    public ImageView getIvExtraOption() {
        return extraOption;
    }

    /**
     * Sets the image only; showExtraOption must still be called for it to appear.
     */
    public void setExtraOptionImg(Drawable drawable) {
        extraOption.setImageDrawable(drawable);
    }

    public void showExtraOption() {
        extraOption.setVisibility(VISIBLE);
    }

    public void hideExtraOption() {
        extraOption.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped.
        if (listener == null) {
            return;
        }
        if (v == backView) {
            listener.onRequestClose();
        } else if (v == optionText) {
            listener.onPageShow();
        } else if (v == optionImage) {
            listener.onPageHide();
        } else if (v == extraOption) {
            listener.onPageDestroy();
        }
    }

    /**
     * Puts the bar above the page's content.
     */
    public void setupNavBar() {
        // Moves the bar to the end of its parent's children, so in a FrameLayout or RelativeLayout
        // it is drawn over the content and gets touches first.
        bringToFront();
    }
}
