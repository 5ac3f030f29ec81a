/*
 * Shows share and action options as a bottom sheet over a dimmed backdrop, added either to a
 * caller-supplied target view or to the root activity's content view. Callers fill it with
 * setOptions, optionally call setTitle, setHeaderView and the share setters, then call show, which
 * attaches the sheet and plays fade-in and slide-in animations. Tapping an option slides the sheet
 * out. When the slide-out ends, share tags open a share dialog built from the stored filter and
 * listeners, and other tags go straight to ItemClickListener. Cancel, outside taps and
 * dismissIfShowing run the same animated removal, which ends by notifying DismissListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.ShareFilterJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.ShareDialog.ShareClickListener;
import unnamed.ShareDialog.ShareDataListener;
import unnamed.ShareDialog.ShareDialogBuilder;
import unnamed.ShareDialog.ShareImageLoadListener;
import unnamed.ShareDialog.ShareProcessListener;

public class ShareBottomSheet extends FrameLayout implements View.OnClickListener {

    /**
     * The icon cell width and the smallest allowed gap between cells are converted from dp to
     * pixels once, when the class loads. SIDE_MARGIN is zero dp, so it adds nothing in
     * calcItemWidth.
     */
    private static final int ITEM_WIDTH = DensityUtil.dp2px(43);
    private static final int MIN_ITEM_SPACING = DensityUtil.dp2px(15);
    private static final int SIDE_MARGIN = DensityUtil.dp2px(0);
    /**
     * The filter flag and its data are forwarded to the share dialog built in onClick. reset
     * clears both, together with processListener.
     */
    private boolean shareFilterEnabled;
    private ShareFilterJson shareFilterJson;
    private ShareImageLoadListener imageLoadListener;
    private ShareProcessListener processListener;
    private SheetStatusListener sheetStatusListener;
    private ShareDataListener shareDataListener;
    private DismissListener dismissListener;

    private View dimView;
    private View sheetView;

    private View titleLayout;
    private TextView cancelButton;
    private LinearLayout firstOptionContainer;
    private LinearLayout secondOptionContainer;
    private TextView mTitleLabel;
    private TextView descLabel;
    private FrameLayout headerContainer;
    private Activity activity;
    /**
     * This must not change between show and dismissal, because removeFromParent removes the sheet
     * from whichever view is stored at that moment.
     */
    private ViewGroup targetView;//为空时使用android.R.id.content
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private ItemClickListener itemClickListener;

    /**
     * True from the start to the end of the slide-out animation. onTouchEvent ignores down presses
     * while it is set.
     */
    private boolean animating = false;

    /**
     * Views, the cancel button and the animations are prepared here, but the sheet is not attached
     * until show.
     */
    public ShareBottomSheet(Activity activity, ItemClickListener itemListener) {
        super(activity);
        this.activity = activity;
        this.itemClickListener = itemListener;
        LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_sheet, this);
        getViews();
        setupListeners();
        // findSheet finds the sheet by this id in the root activity's content view.
        setId(R.id.sd_bottom_sheet);

        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        // The dim view fades over 500 ms while the sheet plays the slide animations loaded from
        // resources.
        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(500);
        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(500);
    }

    private static ShareBottomSheet findSheet(Activity activity) {
        // Looks only inside the given activity's content view. show and dismissIfShowing pass the
        // root activity.
        ViewGroup parentView = getContentView(activity);
        if (parentView == null) {
            return null;
        }
        return (ShareBottomSheet) parentView.findViewById(R.id.sd_bottom_sheet);
    }

    private static ViewGroup getContentView(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        return (ViewGroup) root;
    }

    public static boolean dismissIfShowing(Activity activity) {
        ShareBottomSheet sheet = findSheet(ActivityHelper.getRootActivity(activity));
        if (sheet == null || !sheet.isShowing()) {
            return false;
        }

        // This takes the animated path, so the view is removed only after the slide-out ends,
        // while this method returns true at once.
        sheet.dismissAnimated(true, null);

        return true;
    }

    private void getViews() {
        dimView = findViewById(R.id.dim_view);
        sheetView = findViewById(R.id.layout_sheet_dialog);
        titleLayout = findViewById(R.id.layout_title);
        mTitleLabel = (TextView) findViewById(R.id.label_title);
        descLabel = (TextView) findViewById(R.id.label_desc);
        headerContainer = (FrameLayout) findViewById(R.id.layout_header_container);
        firstOptionContainer = (LinearLayout) findViewById(R.id.first_option_container);
        secondOptionContainer = (LinearLayout) findViewById(R.id.second_option_container);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
    }

    private void attachToActivity() {
        Activity act = ActivityHelper.getRootActivity(activity);
        ViewGroup parent = getContentView(act);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (targetView != null) {
            // Bottom padding equal to the navigation bar height is added only when the target is
            // not the content view itself. A target set to the content view gets zero padding, as
            // does the default branch below.
            setPadding(0, 0, 0, targetView == parent ? 0 : TextViewUtil.getNavigationBarHeight(act.getWindow()));
            targetView.addView(this);
        } else {
            setPadding(0, 0, 0, 0);
            parent.addView(this);
        }
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAnimated(true, null);
            }
        });
    }


    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // The sheet is attached and animated only when no view with this id is in the root content
        // view. A second show on an attached sheet adds nothing and plays no animation.
        if (findSheet(ActivityHelper.getRootActivity(activity)) == null) {
            attachToActivity();
            dimView.startAnimation(fadeInAnim);
            sheetView.startAnimation(slideInAnim);
        }

        // For an immersive BaseActivity, the object from HintControllers.getPage is disabled while
        // the sheet is up and enabled again in dismissWithAnimation. Any exception is printed and
        // ignored, so showing still succeeds.
        try {
            if (getContext() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getContext();
                if (baseActivity.isImmersiveEnabled()) {
                    HintControllers.getPage(baseActivity).setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        dismissAnimated(true, null);
    }

    /**
     * Calls dismissWithAnimation with switchTopBar set to true. The public dismiss, the cancel
     * button, outside taps and dismissIfShowing all go through this path.
     */
    private void dismissAnimated(boolean animated, Animation.AnimationListener listener) {
        dismissWithAnimation(animated, listener, true);
    }

    private void dismissWithAnimation(boolean animated, final Animation.AnimationListener listener,
                                      boolean switchTopBar) {
        if (animated) {
            // Each call replaces slideOutAnim's listener, so only the most recent caller's
            // listener receives the callbacks.
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // The sheet stays attached during the slide-out and is removed only when it
                    // finishes. The caller's onAnimationEnd runs after the removal and after
                    // DismissListener.
                    removeFromParent();
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });

            dimView.startAnimation(fadeOutAnim);
            sheetView.startAnimation(slideOutAnim);
        } else {
            // Without animation the view is removed at once, and animating is never set.
            removeFromParent();
        }

        // This runs right after the animations start, not when they end, so the page object is
        // enabled again while the sheet is still sliding out.
        try {
            if (getContext() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getContext();
                if (baseActivity.isImmersiveEnabled()) {
                    HintControllers.getPage(baseActivity).setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void removeFromParent() {
        // Mirrors attachToActivity: it removes the sheet from the target view when one is set,
        // otherwise from the root activity's content view, then notifies DismissListener.
        if (targetView != null) {
            targetView.removeView(this);
        } else {
            Activity a = ActivityHelper.getRootActivity(activity);
            ViewGroup parent = getContentView(a);
            parent.removeView(this);
        }

        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false for the down press during the slide-out means the rest of that
            // gesture is not delivered here, so no second dismissal is started.
            if (animating) {
                return false;
            }

            Rect rect = new Rect();
            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();

            // Only the first option row's rect counts as inside. A down press elsewhere that
            // reaches this handler, such as on a non-clickable title area, also dismisses the
            // sheet.
            firstOptionContainer.getGlobalVisibleRect(rect);

            if (!rect.contains(touchX, touchY)) {
                dismissAnimated(true, null);
            }
        }
        // Every event is consumed, so touches do not reach views behind the sheet.
        return true;
    }

    public void setTitle(String title) {
        titleLayout.setVisibility(VISIBLE);
        // Setting a title always hides the description.
        descLabel.setVisibility(GONE);
        mTitleLabel.setText(title);
        mTitleLabel.setTextColor(activity.getResources().getColor(R.color.CT_2));


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the label is centered in its parent. These params replace
        // any earlier layout params on the label.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mTitleLabel.setLayoutParams(layoutParams);
    }

    public FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    public void setHeaderView(View headerView) {
        headerContainer.setVisibility(VISIBLE);
        // Any earlier header is cleared first, so only one header view is kept.
        headerContainer.removeAllViews();
        // The cast requires any existing params to be FrameLayout.LayoutParams. A view without
        // params gets full width and wrapped height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerView.getLayoutParams();

        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        headerContainer.addView(headerView, params);
    }

    //展示数据
    public void setOptions(List<ShareOption> options1, List<ShareOption> options2) {
        // Both rows use the smaller of their two gaps, so their cells share one width and line up.
        // options1 must not be null. A null or empty options2 leaves the second row hidden.
        int itemSpace = calcItemWidth(options1);
        if (options2 != null) {
            int itemSpace2 = calcItemWidth(options2);
            itemSpace = Math.min(itemSpace2, itemSpace);
        }

        // Each cell is one icon width plus one gap; for example, 129 + 61 = 190 px in the
        // calcItemWidth example.
        int itemWidth = ITEM_WIDTH + itemSpace;

        for (int i = 0; i < options1.size(); ++i) {
            ShareOption option = options1.get(i);
            RelativeLayout optionView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_option_view, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ImageView iconImage = (ImageView) optionView.findViewById(R.id.ivIcon);
            TextView nameLabel = (TextView) optionView.findViewById(R.id.tvName);
            AppCompatImageView crumb = (AppCompatImageView) optionView.findViewById(R.id.crumb);

            iconImage.setImageResource(option.iconRes);
            nameLabel.setText(option.label);
            // Only first-row options show the crumb marker; the second row ignores showCrumb.
            crumb.setVisibility(option.showCrumb ? VISIBLE : GONE);
            // This boxed tag is what onClick reads back as the option's type.
            optionView.setTag(option.tag);
            optionView.setOnClickListener(this);
            firstOptionContainer.addView(optionView, layoutParams);
        }
        if (options2 != null && options2.size() > 0) {
            // The second row and its separator line are shown only when options2 has items.
            secondOptionContainer.setVisibility(VISIBLE);
            findViewById(R.id.second_option_line).setVisibility(VISIBLE);

            for (int i = 0; i < options2.size(); ++i) {
                ShareOption option = options2.get(i);
                RelativeLayout optionView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_option_view, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ImageView iconImage = (ImageView) optionView.findViewById(R.id.ivIcon);
                TextView nameLabel = (TextView) optionView.findViewById(R.id.tvName);

                iconImage.setImageResource(option.iconRes);
                nameLabel.setText(option.label);
                optionView.setTag(option.tag);
                optionView.setOnClickListener(this);
                secondOptionContainer.addView(optionView, layoutParams);
            }
        }

        // Half a gap on each side of each row, added to the gap built into each cell, spaces the
        // cells across the width; for example, 61 px gaps give 30 px of padding per side.
        setContainerPadding(itemSpace);
    }

    /**
     * Returns the gap between cells, not a width. The screen width minus 5 icon widths (5.5 when
     * the row has more than 5 options) is split into 6 gaps, with a floor of MIN_ITEM_SPACING.
     * With a 1080 px screen and an ITEM_WIDTH of 129 px, 7 options give (1080 - 709.5) / 6 = 61,
     * and 4 options give (1080 - 645) / 6 = 72.
     */
    private int calcItemWidth(List<ShareOption> options) {
        float gaps = options.size() > 5 ? 5.5f : 5;
        int itemSpace = (int) ((DensityUtil.getScreenWidth(activity) - SIDE_MARGIN * 2 - gaps * ITEM_WIDTH) / 6);
        itemSpace = itemSpace > MIN_ITEM_SPACING ? itemSpace : MIN_ITEM_SPACING;
        return itemSpace;
    }

    private void setContainerPadding(int itemSpace) {
        firstOptionContainer.setPadding(itemSpace / 2, 0, itemSpace / 2, 0);
        if (secondOptionContainer.getVisibility() == VISIBLE) {
            secondOptionContainer.setPadding(itemSpace / 2, 0, itemSpace / 2, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer, which setOptions() guarantees by storing
        // ShareOption.tag.
        final int optionTag = (Integer) v.getTag();

        // switchTopBar is false here, unlike on the cancel and outside-tap paths. The listener
        // below runs only once the slide-out has ended and the sheet has been removed.
        dismissWithAnimation(true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //这些类型交给分享弹窗处理
                if (optionTag == 1
                        || optionTag == 2
                        || optionTag == 4
                        || optionTag == 3
                        || optionTag == 5
                        || optionTag == 101
                        || optionTag == 18
                        || optionTag == 20
                        || optionTag == 21) {
                    // For these tags, ItemClickListener is called only from the share dialog's
                    // onShareClick. The dialog receives the tag as its share type, plus the
                    // filter, process, image-load and data values stored here, and its status
                    // changes are forwarded to SheetStatusListener.
                    new ShareDialogBuilder(activity)
                            .setShareClickListener(new ShareClickListener() {

                                @Override
                                public void onShareClick() {
                                    if (itemClickListener != null) {
                                        itemClickListener.onItemClick(optionTag);
                                    }
                                }

                                @Override
                                public void onStatusChanged(int type) {
                                    if (sheetStatusListener != null) {
                                        sheetStatusListener.onSheetStatus(type);
                                    }
                                }


                            })
                            .setShareType(optionTag)
                            .setShareFilterEnabled(shareFilterEnabled)
                            .setShareFilterJson(shareFilterJson)
                            .setProcessInfo(processListener)
                            .setImageLoadListener(imageLoadListener)
                            .setShareDataListener(shareDataListener)
                            .build()
                            .show();
                } else {
                    // Any other tag is passed to ItemClickListener directly, with no share dialog.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(optionTag);
                    }
                }
            }

        }, false);
    }


    /**
     * New ShareOption objects are built on each call, so changing showCrumb on the result does not
     * affect later calls. The seven entries are ordered by tag as 101, 5, 1, 4, 2, 3, 18.
     */
    public static ArrayList<ShareOption> getDefaultShareOptions() {
        ShareOption internalFriendShareOption = new ShareOption(R.drawable.icon_share_zuiyou, "站内右友", 101);
        ShareOption qqShareOption = new ShareOption(R.drawable.share_qq, "QQ", 1);
        ShareOption wxShareOption = new ShareOption(R.drawable.share_wechat, "微信好友", 2);
        ShareOption wxTimelineShareOption = new ShareOption(R.drawable.share_circle, "朋友圈", 4);
        ShareOption qzoneShareOption = new ShareOption(R.drawable.share_qzone, "QQ空间", 5);
        ShareOption weboShareOption = new ShareOption(R.drawable.share_weibo, "微博", 3);
        ShareOption link_CopyOption = new ShareOption(R.drawable.icon_option_copy_link, "复制链接", 18);


        ArrayList<ShareOption> options = new ArrayList<>();
        options.add(internalFriendShareOption);
        options.add(qzoneShareOption);
        options.add(qqShareOption);
        options.add(wxTimelineShareOption);
        options.add(wxShareOption);
        options.add(weboShareOption);
        options.add(link_CopyOption);

        return options;
    }

    //进来解析
    public static ArrayList<ShareOption> parseShareOptions(String shareOptionStr) {
        // A null or empty string falls back to the default list. That list also includes the tag
        // 18 option, which the parsing below never produces.
        if (TextUtils.isEmpty(shareOptionStr)) {
            return getDefaultShareOptions();
        }

        // An unparseable or empty array also falls back to the defaults.
        JSONArray shareTypeJsonArray = GsonUtils.parseJsonArray(shareOptionStr);
        if (shareTypeJsonArray == null || shareTypeJsonArray.length() == 0) {
            return getDefaultShareOptions();
        }
        ArrayList<ShareOption> options = new ArrayList<>();
        ShareOption internalFriendShareOption = new ShareOption(R.drawable.icon_share_zuiyou, "站内右友", 101);
        ShareOption qqShareOption = new ShareOption(R.drawable.share_qq, "QQ", 1);
        ShareOption wxShareOption = new ShareOption(R.drawable.share_wechat, "微信好友", 2);
        ShareOption wxTimelineShareOption = new ShareOption(R.drawable.share_circle, "朋友圈", 4);
        ShareOption qzoneShareOption = new ShareOption(R.drawable.share_qzone, "QQ空间", 5);
        ShareOption weboShareOption = new ShareOption(R.drawable.share_weibo, "微博", 3);
        // Recognised names are matched ignoring case and kept in the array's order. Other strings
        // and non-string entries are skipped, and a repeated name adds the same ShareOption
        // instance again. For example, ["QQ", "weibo", 7] yields tags 1 and 3, and an array with
        // no recognised name yields an empty list rather than the defaults.
        for (int i = 0; i < shareTypeJsonArray.length(); ++i) {
            Object typeObj = shareTypeJsonArray.opt(i);
            if (typeObj instanceof String) {
                String type = (String) typeObj;
                if ("localfriend".equalsIgnoreCase(type))
                    options.add(internalFriendShareOption);
                else if ("qq".equalsIgnoreCase(type))
                    options.add(qqShareOption);
                else if ("weixin_friend".equalsIgnoreCase(type))
                    options.add(wxShareOption);
                else if ("weixin_timeline".equalsIgnoreCase(type))
                    options.add(wxTimelineShareOption);
                else if ("qzone".equalsIgnoreCase(type))
                    options.add(qzoneShareOption);
                else if ("weibo".equalsIgnoreCase(type))
                    options.add(weboShareOption);
            }
        }
        return options;
    }

    /**
     * Only the share-filter settings and processListener are cleared; the other listeners, the
     * target view and the options added to the rows stay in place.
     */
    public void reset() {
        shareFilterEnabled = false;
        shareFilterJson = null;
        processListener = null;
    }


    /**
     * Holds one option. Its tag becomes the option view's tag, and for share options it is also
     * the share type passed to the share dialog.
     */
    public static class ShareOption {

        public int iconRes ;

        public String label;
        public int tag;
        public boolean showCrumb = false;

        public ShareOption(int iconRes, String label, int tag) {
            this.iconRes = iconRes;
            this.label = label;
            this.tag = tag;
        }

    }

    public interface ItemClickListener {
        void onItemClick(int itemId);
    }


    /**
     * Takes effect only if called before show, because attachToActivity reads it there.
     */
    public void setTargetView(ViewGroup targetView) {
        this.targetView = targetView;
    }

    /**
     * 设置是否分享滤镜
     */
    public void setShareFilter(boolean shareFilterEnabled, ShareFilterJson shareFilterJson) {
        this.shareFilterEnabled = shareFilterEnabled;
        this.shareFilterJson = shareFilterJson;
    }

    public void setOnShareFilterImageloadListner(ShareImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    public void setOnSheetStatusListener(SheetStatusListener sheetStatusListener) {
        this.sheetStatusListener = sheetStatusListener;
    }

    public void setOnShareDataAcquireListener(ShareDataListener listener) {
        this.shareDataListener = listener;
    }

    public void setProcessInfo(ShareProcessListener info) {
        this.processListener = info;
    }

    public interface SheetStatusListener {
        void onSheetStatus(int status);
    }

    public interface DismissListener {
        void onDismiss(ShareBottomSheet dialog);
    }
}
