/*
 * Management screen for a topic sub-admin: it shows the topic logo and name, a review entry and a
 * reported-posts entry. The topic arrives as a TopicInfoBean extra. initData binds the views and
 * requests the reported-post summary once, and updateReportState then shows or hides the review
 * entry and the reported-count badge. The count is also written to this class's static
 * post_report_count and to TopicDetailActivity's. onResume redraws the badge from the static value
 * and the stored result.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.json.topic.TopicReportPostListResult;
import cn.galbelor.zyspeed.ui.widget.NavigationBar;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.webview.WebRequest;

import unnamed.AccountManager;
import unnamed.BaseActivity;
import unnamed.DensityUtil;
import rx.Subscriber;
import unnamed.ImageUrls;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.TopicApi;
import unnamed.ToastUtil;
import unnamed.UrlUtils;

public class TopicSubAdminManageActivity extends BaseActivity implements View.OnClickListener {

    private TopicInfoBean topicInfo;

    private NavigationBar navBar;

    private WebImageView logoView;
    private TextView topicNameView;

    private View checkLayout;
    private View reportLayout;

    private TextView reportedCountView;
    private TextView checkStatusView;

    private TopicApi manageApi;
    /**
     * Public static count. updateReportState writes it, and refreshReportCount uses it to decide
     * whether the badge is visible.
     */
    public static int post_report_count = 0;

    private TopicReportPostListResult reportResult;

    public TopicSubAdminManageActivity() {
        // Built in the constructor, so it already exists when initData calls loadData.
        manageApi = new TopicApi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        topicInfo = getIntent().getParcelableExtra("topic_info");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        navBar.setListener(this);

        logoView = (WebImageView) findViewById(R.id.iv_topic_logo);
        logoView.setWebImage(ImageUrls.forImage(topicInfo._topicCoverID, false));

        topicNameView = (TextView) findViewById(R.id.tv_topic_name);
        topicNameView.setText(topicInfo.topicName);
        // Anonymous topics get an icon to the right of the name, with 5dp padding.
        if(topicInfo.anonymous == 1){
            topicNameView.setCompoundDrawablePadding(DensityUtil.dpToPx(5));
            topicNameView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_nmtopic_anonymous,0);
        }

        checkLayout = findViewById(R.id.layout_manage_check_wrap);
        checkLayout.setOnClickListener(this);

        reportLayout = findViewById(R.id.layout_manage_report_wrap);
        reportLayout.setOnClickListener(this);

        reportedCountView = (TextView) findViewById(R.id.reported_post_num);
        checkStatusView = (TextView) findViewById(R.id.check_status_tv);

        loadInitialData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first; while reportResult is still null it only
        // hides the badge.
        refreshReportCount();
    }

    /**
     * The bar's option image opens the rules help page.
     */
    @Override
    public void onPageHide() {
        WebActivity.open(this, WebRequest.create("话事人规则说明", UrlUtils.resolve("https://$$/help/topic/rule")));
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.layout_manage_check_wrap) {
            openManager();
        } else if (clickId == R.id.layout_manage_report_wrap) {
            ReportedPostActivity.start(this, topicInfo.topicID);
        }
    }

    public void updateReportState() {
        if(reportResult == null){
            return;
        }
        int checkLayoutStatus = View.VISIBLE;
        // A check_status of 0 hides the review entry. A status of 1 with non-empty detail also
        // sets the entry's status text.
        if (reportResult.check_status == 0) {
            checkLayoutStatus = View.GONE;
        }
        checkLayout.setVisibility(checkLayoutStatus);
        if(reportResult.check_status == 1 && !TextUtils.isEmpty(reportResult.check_detail)){
            checkStatusView.setText(reportResult.check_detail);
        }

        TopicDetailActivity.post_report_count = reportResult.post_report_count;
        post_report_count = reportResult.post_report_count;
        if (post_report_count > 0) {
            reportedCountView.setVisibility(View.VISIBLE);
            // Counts above 9999 are capped, so 12345 displays as 9999.
            reportedCountView.setText(""+(reportResult.post_report_count<= 9999 ? reportResult.post_report_count:9999));
        } else {
            reportedCountView.setVisibility(View.GONE);
        }
    }

    public void refreshReportCount(){
        if(reportResult == null){
            reportedCountView.setVisibility(View.GONE);
            return  ;
        }
        // Visibility follows the static count, while the shown number comes from reportResult's
        // own count.
        if (post_report_count > 0) {
            reportedCountView.setVisibility(View.VISIBLE);
            reportedCountView.setText(""+(reportResult.post_report_count <= 9999 ? reportResult.post_report_count : 9999));
        } else {
            reportedCountView.setVisibility(View.GONE);
        }
    }

    private void openManager() {
        String managerUrl = UrlUtils.resolve("https://$$/hybrid/topic/topicId/manager/mId/examine");
        // The literal tokens topicId and mId in the template are replaced with the topic id and
        // the current member id.
        managerUrl = managerUrl.replace("topicId", "" + topicInfo.topicID);
        managerUrl = managerUrl.replace("mId", "" + AccountManager.getInstance().getMemberId());

        if (!TextUtils.isEmpty(managerUrl)) {
            WebActivity.open(this, WebRequest.create("", managerUrl));
        }
    }

    private void loadInitialData() {
        loadData();
    }

    private void loadData() {
        // Requests offset 0; only the summary fields of the result are used here.
        manageApi.loadReportedPosts(topicInfo.topicID, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicReportPostListResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e == null){
                            ToastUtil.showError("数据加载失败");
                        }
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(TopicReportPostListResult topicReportPostListResult) {
                        reportResult = topicReportPostListResult;
                        // The post items are discarded and the list is cleared; the screen keeps
                        // only the counts and check fields.
                        reportResult.items = null;
                        reportResult.getList().clear();
                        updateReportState();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_subadmin_manage;
    }


}
