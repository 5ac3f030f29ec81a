/*
 * Manages one topic: shows its cover, name, admins, escorts, recruiting state, partition entry,
 * review entry and reported-post count, and sends taps on to other management screens or web
 * pages. onCreate fills topicInfo, brief and the top-post lists from Intent extras, initData finds
 * the views and draws the header from those extras, and each onResume asks TopicDetail for fresh
 * data. When that query finishes, the callback replaces the same fields and refreshes the views
 * and both adapters. ResignDialog is a separate confirmation dialog whose confirm button reports
 * back through ResignCallback.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.background.topic.TopicPart;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.post.widget.FullyLinearLayoutManager;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.NavigationBar;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.network.ClientErrorException;
import com.izuiyou.webview.WebRequest;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AdminAdapter;
import unnamed.BaseActivity;
import unnamed.DensityUtil;
import unnamed.EscortAdapter;
import rx.Subscriber;
import unnamed.ImageUrls;
import unnamed.PostVisitable;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.TopicApi;
import unnamed.ToastUtil;
import unnamed.UrlUtils;

public class TopicManageActivity extends BaseActivity implements
    View.OnClickListener, TopicDetail.OnQueryTopicDetailFinishedListener {

  /**
   * Replaced on every finished query; the click handlers read it when tapped, so they use the
   * latest value.
   */
  private TopicInfoBean topicInfo;
  private String brief;
  /**
   * Comes first from the top_posts extra and later from topicDetail.topPostInfos; when it is null
   * or empty, the top-post entry only shows a toast.
   */
  ArrayList<TopicDetail.TopPostInfo> topPostInfos;

  RecyclerView adminList, escortList;
  AdminAdapter adminAdapter;
  EscortAdapter escortAdapter;
  View partitionLayout, checkLayout;
  RelativeLayout recruitLayout, recruitContinueLayout, escortContinueLayout;
  TextView applyNumText, partitionText, escortNumText, escortNumberText;
  WebImageView logoImage;
  NavigationBar navBar;
  TextView checkStatusText;
  LinearLayout escortLayout;

  View reportedLayout, reportedTip;
  TextView reportedNumText;

  private TextView recruitButton;
  private RelativeLayout rootView;

  private TopicApi topicApi;
  private TopicDetail topicDetail;
  /**
   * Posts from the topic's post list whose ids appear among the top-post infos, as computed by
   * filterTopPosts; passed on to TopicTopManageActivity.
   */
  ArrayList<PostDataBean> relatePosts;

  /**
   * Keeps posts in topicPosts order and adds a post once for each matching pid. For posts with ids
   * 5, 7 and 9 and top-post pids 9 and 5, the result is post 5 then post 9. Returns an empty list
   * when topicPosts is null.
   */
  private static ArrayList<PostDataBean> filterTopPosts(TopicDetail topicDetail) {
    ArrayList<PostDataBean> list = new ArrayList<>();
    if (topicDetail.topicPosts == null) {
      return list;
    }
    for (int i=0; i<topicDetail.topicPosts.size(); i++) {
      for (int j=0; j<topicDetail.topPostInfos.size(); j++) {
        if (topicDetail.topicPosts.get(i)._id == topicDetail.topPostInfos.get(j).pid) {
          list.add(topicDetail.topicPosts.get(i));
        }
      }
    }
    return list;
  }

  @Override
  public void initData() {
    // For anonymous topics the edit marker is hidden and the info area gets no listener, so the
    // layout_topic_info case in onClick is reached only for other topics.
    if (topicInfo.anonymous == 1) {
      findViewById(R.id.tv_edit).setVisibility(View.GONE);
    }
    else {
      findViewById(R.id.layout_topic_info).setOnClickListener(this);
    }

    rootView = findViewById(R.id.rootView);

    adminList = findViewById(R.id.list_topic_admin);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
        LinearLayoutManager.VERTICAL, false);
    adminList.setLayoutManager(layoutManager);
    layoutManager.setAutoMeasureEnabled(true);
    // The adapters are built with the viewer's role and the topic id from the extras; their rows
    // arrive later through setData in onQueryTopicDetailFinished.
    adminAdapter = new AdminAdapter(this, topicInfo.role, topicInfo.topicID);
    adminList.setAdapter(adminAdapter);
    adminList.setNestedScrollingEnabled(false);

    recruitButton = (TextView) findViewById(R.id.btn_recruit);
    recruitButton.setOnClickListener(this);
    recruitContinueLayout = findViewById(R.id.layout_recruit_continue);
    applyNumText = findViewById(R.id.tv_apply_number);
    findViewById(R.id.layout_manage_top).setOnClickListener(this);
    logoImage = findViewById(R.id.iv_topic_logo);
    recruitLayout = findViewById(R.id.layout_recruit);
    navBar = findViewById(R.id.navBar);
    navBar.setListener(this);
    escortLayout = findViewById(R.id.rl_escort);
    escortNumText = findViewById(R.id.tv_escort_num);
    escortContinueLayout = findViewById(R.id.layout_escort_continue);
    escortNumberText = findViewById(R.id.tv_escort_number);
    escortList = (RecyclerView) findViewById(R.id.list_topic_escort);
    FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false);
    escortList.setLayoutManager(fullyLinearLayoutManager);
    fullyLinearLayoutManager.setAutoMeasureEnabled(true);
    escortAdapter = new EscortAdapter(this, topicInfo.role, topicInfo.topicID);
    escortList.setAdapter(escortAdapter);
    escortList.setNestedScrollingEnabled(false);

    reportedTip = findViewById(R.id.reported_post_tip);
    reportedLayout = findViewById(R.id.layout_manage_reported);
    reportedLayout.setOnClickListener(this);
    reportedNumText = findViewById(R.id.reported_post_num);
    partitionText = (TextView) findViewById(R.id.text_manage_partition);
    partitionLayout = findViewById(R.id.layout_manage_partition);
    checkLayout = findViewById(R.id.layout_manage_check_wrap);
    checkStatusText = findViewById(R.id.check_status_tv);

    // Draws the header and recruiting state from the extras right away, before the first detail
    // query started in onResume returns.
    refreshTopicInfo();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Intent it = getIntent();
    // Extras are read before super.onCreate so these fields are set before any base-class setup
    // runs; a missing topic_info extra makes the TopicDetail construction below throw
    // NullPointerException.
    topicInfo = it.getParcelableExtra("topic_info");
    brief = it.getStringExtra("topic_brief");
    topPostInfos = it.getParcelableArrayListExtra("top_posts");
    relatePosts = it.getParcelableArrayListExtra("top_relate_posts");
    topicDetail = new TopicDetail(topicInfo.topicID);
    topicApi = new TopicApi();

    super.onCreate(savedInstanceState);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_topic_manage;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the topic data is reloaded each time the screen returns to the
    // front; results arrive in onQueryTopicDetailFinished or onQueryTopicDetailFailed.
    topicDetail.query(this, "topic", 0L, null, -1);

    // The count is a static field of TopicDetailActivity. Values above 99 show as "99+", so 150
    // shows "99+" and 12 shows "12"; zero or less hides both the tip and the number.
    if (TopicDetailActivity.post_report_count > 0) {
      reportedTip.setVisibility(View.VISIBLE);
      reportedNumText.setVisibility(View.VISIBLE);
      reportedNumText.setText(
          TopicDetailActivity.post_report_count > 99 ? "99+" : TopicDetailActivity.post_report_count
              + "");
    }
    else {
      reportedTip.setVisibility(View.GONE);
      reportedNumText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // The recruit-continue and escort-continue cases fire only after refreshRecruitState has
    // registered this listener on those layouts, which it does only while recruiting.
    switch (v.getId()) {
      case R.id.btn_recruit:
        openRecruit();
        break;
      case R.id.layout_recruit_continue:
        TopicAdminManageActivity.start(this, topicInfo.topicID);

        break;
      case R.id.layout_escort_continue:
        TopicEscortApplyActivity.start(this, topicInfo.topicID);
        break;
      case R.id.layout_manage_top:
        // With no top posts, the management screen is not opened and a toast is shown instead.
        if (topPostInfos == null || topPostInfos.size() <= 0) {
          ToastUtil.show("当前没有置顶帖子");
        }
        else {
          TopicTopManageActivity.start(this, topPostInfos, topicInfo.topicID, relatePosts);
        }

        break;
      case R.id.layout_topic_info:

        TopicCreateActivity.start(this, topicInfo, "kEditTopic", brief);
        break;
      case R.id.layout_manage_reported:
        ReportedPostActivity.start(this, topicInfo.topicID);

        break;
      default:
        break;
    }
  }

  @Override
  public void onQueryTopicDetailFailed(String status) {

  }

  @Override
  public void onQueryTopicDetailFinished(int code, List<TopicPart> partList,
      List<PostVisitable> topicPosts, ArrayList<PostVisitable> hotPosts, boolean wasFromCache,
      long queryCursor) {
    // All four fields come from topicDetail's own state, not from the callback arguments;
    // relatePosts is recomputed from the fresh post list each time.
    topicInfo = topicDetail._topic;
    brief = topicDetail._brief;
    topPostInfos = topicDetail.topPostInfos;
    relatePosts = filterTopPosts(topicDetail);
    refreshTopicInfo();
    adminAdapter.setData(topicDetail.admins);
    escortAdapter.setData(topicDetail.escorts);
  }

  /**
   * Called from refreshTopicInfo and after a successful openRecruit. recruiting 1 swaps the
   * open-recruit button for the continue row with the applicant count, and any other value shows
   * the button. enable_guard 1 shows the escort section, whose continue row appears only when
   * guard_recruiting is also 1.
   */
  private void refreshRecruitState() {
    if (topicInfo.recruiting == 1) {
      recruitLayout.setVisibility(View.GONE);
      recruitContinueLayout.setVisibility(View.VISIBLE);
      applyNumText.setText("" + topicInfo.apply_num);

      // The listener is set only here, so the continue row answers taps only after the topic has
      // been seen recruiting.
      recruitContinueLayout.setOnClickListener(this);
    }
    else {
      recruitLayout.setVisibility(View.VISIBLE);
      recruitContinueLayout.setVisibility(View.GONE);
    }

    if (topicInfo.enable_guard == 1) {
      escortLayout.setVisibility(View.VISIBLE);
      if (topicInfo.guard_recruiting == 1) {
        escortContinueLayout.setVisibility(View.VISIBLE);
        escortNumberText.setText(topicInfo.guard_apply_num+"");
        escortContinueLayout.setOnClickListener(this);
      } else {
        escortContinueLayout.setVisibility(View.GONE);
      }
    } else {
      escortLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPageHide() {
    // Opens the topic rules page in WebActivity under a fixed title, with the URL resolved through
    // UrlUtils.
    final String RULE_URL_TOPIC_NORM = "https://$$/help/topic/rule";
    String topicUrl = UrlUtils.resolve(RULE_URL_TOPIC_NORM);

    WebRequest req = WebRequest.create("话事人规则说明", topicUrl);
    WebActivity.start(this, req);
  }

  private void openRecruit() {
    // Results are observed on the main thread because the callbacks update views. On success the
    // local topicInfo is marked as recruiting and the views are redrawn without a new query. Only
    // ClientErrorException shows its message; other errors pass silently.
    topicApi.updateRecruitStatus(topicInfo.topicID, "open").observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        if (e instanceof ClientErrorException) {
          ToastUtil.show(e.getMessage());
        }
      }

      @Override
      public void onNext(Object o) {
        // Any emission counts as success; the emitted value is cast to Void and not otherwise
        // used.
        onOpened((Void) o);
      }

      public void onOpened(Void v) {
        topicInfo.recruiting = 1;
        refreshRecruitState();
      }
    });
  }

  private void refreshTopicInfo() {
    // Runs on first setup and after each finished query, so the header follows the current
    // topicInfo.
    String url = ImageUrls.topicCoverUrl(topicInfo._topicCoverID, false);
    logoImage.setWebImage(url);
    TextView name = (TextView) findViewById(R.id.tv_topic_name);
    name.setText(topicInfo.topicName);

    if (topicInfo.anonymous == 1) {
      // The anonymous marker sits to the right of the name, with DensityUtil.dp2px(5) of padding.
      name.setCompoundDrawablePadding(DensityUtil.dp2px(5));
      name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nmtopic_anonymous, 0);
    }

    refreshRecruitState();

    // The partition entry is offered only when role is 4 and the topic is not anonymous. partNum
    // above 0 links to the management page; otherwise it links to the application page and the
    // entry is made visible.
    if (topicInfo.role == 4 && topicInfo.anonymous != 1) {
      if (topicInfo.partNum > 0) {
        partitionText.setText("管理版区");
        partitionLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            String url = UrlUtils.resolve("https://$$/hybrid/topicBlock/topicId/management");
            final String topicId = "topicId";
            // String.replace swaps every occurrence of the text topicId in the resolved URL, so
            // for topic 123 a path ending in topicBlock/topicId/management becomes
            // topicBlock/123/management.
            url = url.replace(topicId, topicInfo.topicID + "");
            WebRequest webRequest = WebRequest.create("版区管理", url);

            WebActivity.start(TopicManageActivity.this, webRequest);
          }
        });
      }
      else {
        partitionText.setText("申请版区");
        partitionLayout.setVisibility(View.VISIBLE);
        partitionLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            String url = UrlUtils.resolve("https://$$/hybrid/topicBlock/topicId/introduction");
            final String topicId = "topicId";
            // Same substitution as the management link, pointing at the introduction page instead.
            url = url.replace(topicId, topicInfo.topicID + "");
            WebRequest webRequest = WebRequest.create("版区申请", url);

            WebActivity.start(TopicManageActivity.this, webRequest);
          }
        });
      }
    }
    else {
      partitionLayout.setVisibility(View.GONE);
    }

    checkLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Two placeholders are filled: topicId with the topic id, then mId with the member id from
        // AccountManager. For topic 123 and member 456, topic/topicId/manager/mId/examine becomes
        // topic/123/manager/456/examine.
        String url = UrlUtils.resolve("https://$$/hybrid/topic/topicId/manager/mId/examine");
        final String topicId = "topicId";
        final String mId = "mId";
        url = url.replace(topicId, topicInfo.topicID + "");
        url = url.replace(mId, AccountManager.getInstance().getMemberId() + "");
        // The page opens with an empty title, and only when the resulting URL is non-empty.
        if (!TextUtils.isEmpty(url)) {
          WebActivity.start(TopicManageActivity.this, WebRequest.create("", url));
        }
      }
    });
  }

  /**
   * Confirmation dialog with two wordings. When applying is true it asks to confirm resigning;
   * when false it asks to confirm dismissing an admin and hides the content line. Only the confirm
   * button calls back, through ResignCallback.
   */
  public static class ResignDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.title)
    TextView mTitleLabel;

    @BindView(R.id.content)
    TextView mContentLabel;

    @BindView(R.id.bnCancel)
    TextView bnCancel;

    @BindView(R.id.bnConfirm)
    TextView bnConfirm;

    /**
     * Must be an Activity, because show casts it to read the display size.
     */
    private Context context;
    private ResignCallback listener;
    private boolean applying;

    public ResignDialog(Context context, boolean applying,
        ResignCallback callback) {
      super(context);

      this.context = context;
      this.applying = applying;
      listener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // requestFeature has to run before any content is set, so it comes before super.onCreate and
      // setContentView.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      super.onCreate(savedInstanceState);
      setContentView(R.layout.dialog_resign);

      // Fields are bound after setContentView, since binding looks up the views in the content
      // that was just set.
      ButterKnife.bind(this);

      if (applying) {
        mTitleLabel.setText("确认是否申请辞职？");
        mContentLabel.setText("辞职成功后，7日内将无法再申请本话题话事人");
      }
      else {
        mTitleLabel.setText("确认辞退该话事人？");
        mContentLabel.setVisibility(View.GONE);
      }

      bnCancel.setOnClickListener(this);
      bnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.bnCancel:
          dismiss();
          break;
        case R.id.bnConfirm:
          // Without a callback the confirm button does nothing, not even dismiss; with one, the
          // dialog closes before onResign runs.
          if (listener != null) {
            dismiss();
            listener.onResign();
          }
          break;
      }
    }

    @Override
    public void show() {
      super.show();

      // The window changes are made after super.show, so they act on the window as it is shown.
      if (getWindow() != null) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      WindowManager.LayoutParams params = getWindow().getAttributes();
      // Width is the screen width minus DensityUtil.dp2px(60): on a 1080-pixel-wide screen where
      // that call returns 180, the dialog is 900 pixels wide.
      params.width = metrics.widthPixels - DensityUtil.dp2px(60);
      getWindow().setAttributes(params);
    }
  }

  /**
   * Implemented by whoever opens a ResignDialog; onResign is called only from the confirm button,
   * after the dialog is dismissed.
   */
  public interface ResignCallback {
    void onResign();
  }
}
