/*
 * Base activity that styles the window and status bar, hooks up the HintControllers page,
 * registers with the default EventBus and handles the back key for its subclasses. onCreate sets
 * window styling before super.onCreate, then inflates getLayoutId and calls the subclass hooks
 * checkArguments, initNavBar, getViews, initData, initPresenter and initListeners in that order. A
 * false checkArguments finishes the activity before any later hook runs. onResume compares the
 * current skin name with the stored one to raise onNightModeChanged. A back press first tries to
 * dismiss one open dialog or sheet, then defers to a MainActivity parent, then pops the fragment
 * back stack or finishes.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.widget.NavigationBar;

import com.izuiyou.common.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.SkinCompatManager;

public abstract class BaseActivity extends AppCompatActivity implements StatPage, NavigationBar.NavigationListener {
    static {
        // Lets AppCompat inflate vector drawables referenced from other resources; it runs once
        // when the class loads, before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Set at the start of onDestroy; isDestroyedOrFinishing falls back on it below API 17, where
     * Activity.isDestroyed does not exist.
     */
    private boolean destroyed;

    /**
     * Skin name seen in onCreate or the last onResume that saw a change; onResume compares against
     * it.
     */
    private String currentTheme;
    /**
     * Stays null unless the layout has a view with id navBar that is a NavigationBar.
     */
    public NavigationBar navBar;
    private StatRecorder statRecorder;

    /**
     * Handed to SocialManager in onNewIntent; each share result shows a toast, and an error also
     * logs the platform and message.
     */
    private ShareResultListener shareCallback = new ShareResultListener() {

        @Override
        public void onComplete(String p) {
            ToastUtil.show("分享完成");
        }

        @Override
        public void onError(String p, String err_msg) {
            SocialLogger.log("SocialApi", "platform_type:" + p + "  err_msg:" + err_msg);
            ToastUtil.show("分享失败");
        }

        @Override
        public void onCancel(String p) {
            ToastUtil.show("取消分享");
        }
    };

    public BaseActivity() {
        // Built in the constructor, so getStatRecorder never returns null.
        statRecorder = new StatRecorder(this);
    }

    /**
     * Status bar and window flags are set before super.onCreate and before any content view is
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // set status bar
        if (shouldApplyStatusBar()) {
            if(isFullScreen()){
                // Adds layout-fullscreen flags on API 21 and later, so content can draw under the
                // status bar.
                applyImmersiveFlags(getWindow());
            }
            // API 21 to 22 on MIUI or Flyme gets a fixed colour. All other devices take the style
            // from the skin manager.
            if (Build.VERSION.SDK_INT <= 22 && Build.VERSION.SDK_INT >= 21 && (RomDetector.isMiui() || RomDetector.isFlyme())) {
                WindowUtils.setStatusBarColor(this, ResourceHelper.getInstance().getColor(R.color.CB));
            } else {
                WindowUtils.setStatusBarStyle(getWindow(), SkinCompatManager.getInstance().getStatusBarStyle());
            }
        }

        // add the hardware accelerated flag
        if (Build.VERSION.SDK_INT >= 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        super.onCreate(savedInstanceState);

        if (isImmersiveEnabled()) {
            // With a white status-bar font the page is not made translucent; swipe follows
            // isPageTranslucent, which is false unless overridden.
            boolean isWhiteFontMode = StatusBarFontHelper.isWhiteFontMode(this);

            HintControllers.onCreate(this);
            HintControllers.getPage(this)
                    .setSensitivity(1.0f)
                    .setEdgeOnly(false)
                    .setSwipeEnabled(isPageTranslucent())
                    .setPageTranslucent(!isWhiteFontMode);
        }

        // Stored so onResume can tell whether the skin changed while the page was away.
        currentTheme = SkinCompatManager.getInstance().getCurSkinName();
        // Registered before the early return below, so a page finished by checkArguments is still
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Zero, the default, means the subclass sets its own content view.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        if (!checkArguments(savedInstanceState)) {
            finish();
            return;
        }

        // Runs after setContentView, because initNavBar looks the bar up by id in the inflated
        // layout.
        initNavBar();
        getViews();
        initData();

        initPresenter();
        initListeners();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            // When this activity is not the root of its task, the whole task is moved to the
            // front, on KitKat and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !isTaskRoot()) {
                ActivityManager am = (ActivityManager) BaseApplication.getAppContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }
            }
        }
        // Lets SocialManager read a share result carried by the new intent and report it to
        // shareCallback.
        SocialManager.getInstance().handleIntent(intent, shareCallback);
    }

    /**
     * ******************************** 生命周期 ********************************
     */

    @Override
    public void onResume() {
        super.onResume();
        String theme = SkinCompatManager.getInstance().getCurSkinName();
        // Example: a page created under another skin and resumed under "night" gets
        // onNightModeChanged(true); a change to any other name gives false.
        if (!theme.equalsIgnoreCase(currentTheme)) {
            currentTheme = theme;
            onNightModeChanged("night".equalsIgnoreCase(theme));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause runs the pause tasks, clears the memory cache and releases the voice player.
        PauseTaskManager.getInstance().onPause();
        MemoryCache.getInstance().clear();
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        // Progress is saved only for a voice with a positive pid that is playing and can pause;
        // release below runs on every pause either way.
        if (voicePlayer.getCurrentVoice().pid > 0 && voicePlayer.isPlaying() && voicePlayer.canPause()) {
            voicePlayer.pause();
            VoiceProgressStore.getInstance().saveProgress(voicePlayer.getCurrentVoice().pid, voicePlayer.getCurrentVoice().position);
        }
        voicePlayer.release();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first so isDestroyedOrFinishing already reports true while teardown runs.
        destroyed = true;
        if(isImmersiveEnabled()){
            HintControllers.onDestroy(this);
        }
        super.onDestroy();
        // Guarded because unregistering a subscriber that is not registered only logs a warning in
        // EventBus, and the check keeps repeated teardown quiet.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        System.gc();

        // Writes out log lines buffered by SocialLogger before the page goes away.
        SocialLogger.flush();
    }

    /**
     * True when finishing, when the framework reports destroyed on API 17 and later, or when
     * onDestroy has started.
     */
    public boolean isDestroyedOrFinishing() {
        if (isFinishing()) {
            return true;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return true;
        }

        return destroyed;
    }

    /**
     * ******************************** 基础UI ********************************
     */

    @Deprecated
    protected void getViews() { }

    @Deprecated
    protected void initNavBar() {
        View tmpBar = findViewById(R.id.navBar);
        if (tmpBar instanceof NavigationBar) {
            navBar = (NavigationBar) tmpBar;
        }
        setupNavBar();
    }

    /**
     * Brought to front so the bar draws over sibling views; the listener routes its close request
     * to onRequestClose.
     */
    private void setupNavBar() {
        if (navBar == null) {
            return;
        }
        navBar.bringToFront();
        navBar.setListener(this);
    }

    /**
     * Subclasses return false to keep the layout below the status bar.
     */
    protected boolean isFullScreen(){
        return true;
    }

    /**
     * ORs the flags into the current visibility so flags already set stay; below Lollipop and with
     * no window nothing changes.
     */
    private void applyImmersiveFlags(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        systemUiVisibility |= flags;
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Final so onCreate, onPostCreate and onDestroy always agree and the HintControllers calls
     * stay paired.
     */
    public final boolean isImmersiveEnabled(){
        return isImmersiveSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    protected boolean isImmersiveSupported(){
        return true;
    }

    public boolean isPageTranslucent(){
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(isImmersiveEnabled()){
            HintControllers.onPostCreate(this);
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard first, since after finish the decor view may no longer hold
        // focus.
        DisplayUtil.hideSoftInput(BaseApplication.getAppContext(), getWindow().getDecorView());
        super.finish();
    }

    @Deprecated
    protected boolean checkArguments(Bundle savedInstanceState) {
        return true;
    }

    @Deprecated
    protected void initData() {
    }

    /**
     * Sets the views' listeners, once the views and their data are set up.
     */
    protected void initListeners() {
    }

    /**
     * ******************************** bar相关 ********************************
     */

    protected boolean shouldApplyStatusBar() {
        // Subclasses return false to leave the status bar and immersive flags untouched.
        return true;
    }


    /**
     * ******************************** 按键处理 ********************************
     */

    @Override
    public void onRequestClose() {
        // Called by NavigationBar; hides the keyboard, then runs the same path as the back key.
        DisplayUtil.hideKeyboard(this);
        onBackPressed();
    }

    /**
     * 返回键拦截
     *
     * @return true 关闭, false不关闭
     */
    protected boolean interceptBackPress() {
        // Inside a MainActivity parent, dialogs hang on the parent, so checks use it. Checks run
        // in a fixed order and the first match wins, so one press dismisses at most one popup.
        Activity active = getParent();
        if (!(active instanceof MainActivity)) {
            active = this;
        }

        if (AlertDialogView.dismissIfCancelable(active)) {
            return true;
        }

        if (DownloadDialog.dismissIfShowing(active)) {
            return true;
        }

        if (EditSheet.dismissIfShowing(active)) {
            return true;
        }

        if (PopupMenu.dismissIfShowing(active)) {
            return true;
        }

        if (PublishSheet.dismissIfShowing(active)) {
            return true;
        }

        if (ShareBottomSheet.dismissIfShowing(active)) {
            return true;
        }

        if (GuideDialog.dismissGuide(active)) {
            return true;
        }

        if (ActionSheet.dismissIfShowing(active)) {
            return true;
        }

        if (TopicPartSheet.dismissIfShowing(active)) {
            return true;
        }

        if (FavoriteAlbumDialog.dismissIfShowing(active)) {
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (interceptBackPress()) {
            return;
        }

        // A page hosted by MainActivity lets the host handle the rest.
        Activity active = getParent();

        if (active instanceof MainActivity) {
            active.onBackPressed();
            return;
        }

        // Popping the only entry would undo the first showFragment; finishing closes the page
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // 最顶层的话, 直接finish
            finish();
        } else {
            // With more than one entry, a failing pop is only printed and the press still counts
            // as handled.
            if (!isDestroyedOrFinishing() && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // With no entries the framework default runs, and any exception it throws is dropped.
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    /**
     * ********************************sso相关********************************
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to SocialManager after the framework has dispatched it.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call replaces the content of fragment_container and adds one back-stack entry, which
     * onBackPressed pops; the layout must hold that id, and commit throws once state has been
     * saved.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Deprecated
    protected int getLayoutId() {
        return 0;
    }

    public String getPageName() {
        return null;
    }

    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public void onPageDestroy() {
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // A non-root activity asked to move only itself returns false without calling the
        // framework.
        if(!nonRoot && !isTaskRoot()) {
            return false;
        }
        return super.moveTaskToBack(nonRoot);
    }

    public Context getContext() {
        return this;
    }

    @Deprecated
    protected void initPresenter() {
    }

    protected void onNightModeChanged(boolean isNight) {
    }

    @Override
    public StatRecorder getStatRecorder() {
        return statRecorder;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void emptyEvent(EmptyEvent emptyEvent) {
        // 空事件订阅
    }

    /**
     * Starts the recorder of an event this page sends.
     */
    public StatRecorder.Builder getStatusBarHelper() {
        // Each call returns a new builder; nothing here ties it to statRecorder.
        return new StatRecorder.Builder();
    }
}
