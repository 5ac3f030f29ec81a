/*
 * Shows a full-screen pager over the media list inside MediaMetaData and lets the user toggle each
 * item's selected flag up to a maximum count; in browse-only mode the selection controls are
 * hidden. checkArguments fills the fields from the intent extras, getViews binds the views, and
 * initData and initPresenter then use both, so those hooks depend on that order. Selection state
 * lives on the Media objects of mediaMetaData.mediaList; the badge and select icon are recomputed
 * from it after each page change or toggle. After the first layout, the fragment at
 * mediaMetaData.index gets its enter zoom and the drag listener.
 */
package cn.galbelor.zyspeed.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;
import cn.galbelor.zyspeed.ui.media.components.GifBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.GifVideoBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.ImageBrowserFragment;
import cn.galbelor.zyspeed.ui.widget.text.BadgeTextView;

import com.jude.swipbackhelper.DragZoomLayout;
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.MediaLimitUtil;
import unnamed.MediaDataProvider;
import unnamed.MediaPagerAdapter;
import unnamed.VideoAdFragment;
import unnamed.ToastUtil;
import unnamed.TranslucentHelper;

public class MediaBrowseWhenSelectActivity extends BaseActivity implements View.OnClickListener, MediaDataProvider {
    /**
     * When true, the select icon, badge and controller are hidden; read from key_just_for_browse,
     * default false.
     */
    private boolean justForBrowse;
    private TextView finishText;
    private ImageView selectImage;
    private ViewPager viewPager;
    private BadgeTextView picCountBadge;
    private ImageView leftArrow;

    private MediaPagerAdapter pagerAdapter;
    private MediaMetaData mediaMetaData;
    /**
     * Indexed by the same pager position as mediaMetaData.mediaList and used only for the size and
     * duration check before selecting; may be null.
     */
    private ArrayList<LocalMedia> localMediaList;
    /**
     * Page being shown; clamped at zero in checkArguments and updated in onPageSelected.
     */
    private int currentPosition;
    /**
     * Most items that may be selected at once, compared with countSelected() before an item is
     * switched on.
     */
    private int maxLimit;

    /**
     * Always opens in browse-only mode because key_just_for_browse is put as true; the metadata
     * and local list travel as Parcelable extras.
     */
    public static void start(Context context,
                             MediaMetaData mediaMetaData,
                             ArrayList<LocalMedia> localMediaList,
                             int currentIndex) {
        Intent i = new Intent(context, MediaBrowseWhenSelectActivity.class);
        i.putExtra("key_current_index", currentIndex);
        i.putExtra("key_just_for_browse", true);
        i.putExtra("key_media_list", mediaMetaData);
        i.putExtra("key_local_media_list", localMediaList);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and keeps the soft keyboard hidden without resizing the layout.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // The translucency callback does nothing.
        TranslucentHelper.convertToTranslucent(this, new TranslucentHelper.OnTranslucentListener() {
            @Override
            public void onTranslucent() {

            }
        });
        // Zero animations, so no system transition plays; the visible entrance is the fragment's
        // onEnter started in initData.
        overridePendingTransition(0, 0);
    }

    /**
     * Handed to every page fragment in setFragmentDragListener; both callbacks are empty, so drags
     * cause no change in the activity.
     */
    private DragZoomLayout.DragListener dragListener = new DragZoomLayout.DragListener() {
        @Override
        public void onDragProgress() {

        }

        @Override
        public void onDragSettled() {

        }
    };

    @Override
    public boolean checkArguments(Bundle bundle) {
        // Reads the launching intent's extras and ignores the bundle parameter; the intent must
        // carry extras.
        final Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the key is absent.
        maxLimit = extras.getInt("key_max_limit");
        currentPosition = extras.getInt("key_current_index");
        // Only a negative index is clamped; an index past the end is not checked here.
        currentPosition = Math.max(0, currentPosition);
        justForBrowse = extras.getBoolean("key_just_for_browse", false);
        // Holds the MediaMetaData whose mediaList backs the pager and the selection flags.
        mediaMetaData = extras.getParcelable("key_media_list");
        localMediaList = extras.getParcelableArrayList("key_local_media_list");
        return true;
    }

    @Override
    public void getViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        selectImage = (ImageView) findViewById(R.id.ivSelect);
        finishText = (TextView) findViewById(R.id.tvFinish);
        picCountBadge = (BadgeTextView) findViewById(R.id.tvPicCount);
        leftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
        // Browse-only mode hides the select icon, the badge and the controller view.
        if (justForBrowse) {
            selectImage.setVisibility(View.GONE);
            picCountBadge.setVisibility(View.GONE);
            findViewById(R.id.controller).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The adapter is built on the support FragmentManager and filled with mediaList before
        // being set on the pager.
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setData(mediaMetaData.mediaList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setEnabled(false);
        // Sets the badge and icon for the starting page, since no page-change event has fired yet.
        updateBadgeCount();
        updateSelectState();

        // A one-shot layout listener: it unregisters itself first so it runs once, and waits for
        // layout so the page fragments can exist when getFragment is asked.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewPager != null) {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Uses mediaMetaData.index, which can differ from currentPosition taken from
                    // the key_current_index extra.
                    Fragment fragment = pagerAdapter.getFragment(mediaMetaData.index);
                    if (fragment instanceof EnterAndExitZoomLayout.ZoomListener) {
                        ((EnterAndExitZoomLayout.ZoomListener) fragment).onEnter();
                    }
                    setFragmentDragListener(mediaMetaData.index);
                }
            }
        });
    }

    /**
     * Attaches dragListener to the page fragment at position if it is one of the five browser
     * types; a null adapter, a null fragment or any other type leaves it untouched. Checks run in
     * order, so a fragment matching several types gets only the first branch.
     */
    private void setFragmentDragListener(final int position) {
        if (pagerAdapter == null) {
            return;
        }

        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment == null) {
            return;
        }

        if (fragment instanceof ImageBrowserFragment) {
            ((ImageBrowserFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof GifVideoBrowserFragment) {
            ((GifVideoBrowserFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof GifBrowserFragment) {
            ((GifBrowserFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof VideoBrowseFragment) {
            ((VideoBrowseFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof VideoAdFragment) {
            ((VideoAdFragment) fragment).setOnDragListener(dragListener);
        }
    }

    /**
     * Badge shows the number of selected items across the whole list, not just the current page.
     */
    private void updateBadgeCount() {
        picCountBadge.setBadgeCount(countSelected());
    }

    /**
     * Linear scan over mediaList on every call; an empty list gives 0.
     */
    private int countSelected() {
        int selectCount = 0;
        for (Media media : mediaMetaData.mediaList) {
            if (media.selected) {
                selectCount++;
            }
        }
        return selectCount;
    }

    private void updateSelectState() {
        // The isEmpty guard keeps an empty list from being indexed; otherwise currentPosition must
        // be below the list size.
        if (!mediaMetaData.mediaList.isEmpty() && mediaMetaData.mediaList.get(currentPosition).selected) {
            selectImage.setSelected(true);
        } else {
            selectImage.setSelected(false);
        }
    }

    @Override
    public void initPresenter() {
        // onPageSelected syncs currentPosition and redraws the badge and icon; the other two
        // callbacks do nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateBadgeCount();
                updateSelectState();
            }
        });


        // All three views share onClick, which branches on the view id.
        selectImage.setOnClickListener(this);
        finishText.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction, sets the decor view to stable layout with the hide-navigation and
        // fullscreen layout flags.
        View _decorView = getWindow().getDecorView();
        if (_decorView != null) {
            _decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Select toggle, e.g. with maxLimit 9: a selected item is always cleared; an unselected
        // one with 9 already selected shows the toast and stays unselected; with 8 selected,
        // canSelectCurrent is checked and a true result returns before the flag, icon or badge
        // change.
        switch (v.getId()) {
            case R.id.ivSelect:
                if (mediaMetaData.mediaList.get(currentPosition).selected) {
                    mediaMetaData.mediaList.get(currentPosition).selected = false;
                } else {
                    if (countSelected() >= maxLimit) {
                        ToastUtil.show("最多选择" + maxLimit + "张图片");
                    } else {
                        if (canSelectCurrent()) {
                            return;
                        }
                        mediaMetaData.mediaList.get(currentPosition).selected = true;
                    }

                }
                // Runs after both the clear and the toast path, so the icon and badge match the
                // flags.
                updateSelectState();
                updateBadgeCount();
                break;
            case R.id.tvFinish:
                ArrayList<Integer> removeList = new ArrayList<>();
                for (int i = 0; i < mediaMetaData.mediaList.size(); i++) {
                    if (mediaMetaData.mediaList.get(i).selected) {
                        removeList.add(i);
                    }
                }
                // finish is overridden below to suppress the exit animation.
                finish();
                break;
            case R.id.ivLeftArrow:
                finish();
                break;
        }
    }

    // 返回 true 表示当前本地媒体超出大小或时长限制，不可选择
    private boolean canSelectCurrent() {
        // A null list or an out-of-range position returns false, so the item is selected without a
        // size or duration check.
        if (localMediaList != null && currentPosition >= 0 && currentPosition < localMediaList.size()) {
            LocalMedia media = localMediaList.get(currentPosition);
            boolean allowed = MediaLimitUtil.isWithinLimit(media.size, media.duration);
            return !allowed;
        }
        return false;
    }


    @Override
    public void finish() {
        // overridePendingTransition must follow finish() to replace the exit animation with none.
        super. finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first. Then a fragment implementing EnterAndExitZoomLayout.ZoomListener
        // gets onAlphaChanged(0); any other case calls finish() directly.
        if (pagerAdapter != null && viewPager != null) {
            // Uses the pager's current item, not currentPosition.
            final int pos = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getFragment(pos);
            if (fragment instanceof EnterAndExitZoomLayout.ZoomListener) {
                ((EnterAndExitZoomLayout.ZoomListener) fragment).onAlphaChanged(0);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns the same instance held here, so callers through MediaDataProvider see the selection
     * flags as toggled in this screen.
     */
    @Override
    public MediaMetaData getMetaData() {
        return mediaMetaData;
    }

    @Override
    public int getLayoutId() {
        // Layout must contain viewPager, ivSelect, tvFinish, tvPicCount, ivLeftArrow and
        // controller, which getViews looks up.
        return R.layout.activity_big_pic_select;
    }

}
