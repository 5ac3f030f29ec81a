/*
 * Hosts HomePageActivity through a LocalActivityManager and passes this activity's resume, pause,
 * stop and destroy on to it, so the embedded page follows the main screen's lifecycle. Each bottom
 * tab gets a plain View as its click proxy. The publish tab opens a sheet, and the other tabs
 * restyle the tab bar. Only the home page is ever started as a child, so selecting another tab
 * changes how the bar looks, not the content.
 */
package cn.galbelor.zyspeed.ui.home;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.faketabwidget.FakeSkinTabWidget;
import cn.galbelor.zyspeed.ui.home.answer.PublishQuestionActivity;
import cn.galbelor.zyspeed.ui.publish.PublishPostActivity;

import unnamed.BaseActivity;
import unnamed.PublishSheet;
import unnamed.WatchwordClipboardChecker;

/**
 * The main screen and its bottom bar of five tabs: home, topic, publish, message and me. The
 * publish tab opens the publish sheet instead of a page. The home tab's page, HomePageActivity, runs
 * as this activity's child.
 */
public class MainActivity extends BaseActivity {
    private static final int HOME_TAB = 0;
    private static final int TOPIC_TAB = 1;
    private static final int PUBLISH_TAB = 2;
    private static final int MSG_TAB = 3;
    private static final int ME_TAB = 4;

    private FakeSkinTabWidget tabWidget;
    /**
     * The second argument, true, makes the manager keep only one child resumed at a time.
     */
    private final LocalActivityManager children = new LocalActivityManager(this, true);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void getViews() {
        tabWidget = (FakeSkinTabWidget) findViewById(R.id.main_tab_widget);
        // The manager must be created before startActivity. Passing null means no saved child
        // state is restored.
        children.dispatchCreate(null);
        ((FrameLayout) findViewById(R.id.main_tab_content)).addView(
                children.startActivity("home", new Intent(this, HomePageActivity.class)).getDecorView());
        for (int i = HOME_TAB; i <= ME_TAB; i++) {
            // index is a final copy of i, so each listener keeps its own tab number.
            final int index = i;
            // The proxy is never added to a layout. It only carries the click listener handed to
            // the tab widget for this index.
            View proxy = new View(this);
            proxy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The publish tab never becomes selected. It only opens the sheet.
                    if (index == PUBLISH_TAB) {
                        showPublishSheet();
                    } else {
                        selectTab(index);
                    }
                }
            });
            tabWidget.setTabClickProxy(index, proxy);
        }
        selectTab(HOME_TAB);
    }

    /**
     * The publish sheet over the screen; its items open the post and question editors.
     */
    private void showPublishSheet() {
        PublishSheet sheet = new PublishSheet(this);
        sheet.setOnItemClickListener(new PublishSheet.SheetItemListener() {
            @Override
            public void onItemClicked(int id) {
                if (id == R.id.publish_post) {
                    PublishPostActivity.launch(MainActivity.this, null, "index");
                } else if (id == R.id.publish_question) {
                    PublishQuestionActivity.open(MainActivity.this, "index", 0);
                }
            }
        });
        sheet.show();
    }

    private void selectTab(int index) {
        // Every tab is reset first, so exactly one ends up selected.
        tabWidget.resetTabs();
        if (index == HOME_TAB) {
            tabWidget.selectHomeTab();
        } else if (index == TOPIC_TAB) {
            tabWidget.selectTopicTab();
        } else if (index == MSG_TAB) {
            tabWidget.selectMsgTab();
        } else {
            // Any other index falls through to the me tab. PUBLISH_TAB never reaches this method.
            tabWidget.selectMeTab();
        }
    }

    /**
     * Each time the main screen comes up, a watchword copied outside the app is looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The child resumes after this activity. The clipboard check then runs on every resume,
        // not only the first.
        children.dispatchResume();
        WatchwordClipboardChecker.getInstance().checkClipboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the children should finish too.
        children.dispatchPause(isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        children.dispatchStop();
    }

    @Override
    public void onDestroy() {
        // The children are destroyed before this activity's own onDestroy runs.
        children.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
}
