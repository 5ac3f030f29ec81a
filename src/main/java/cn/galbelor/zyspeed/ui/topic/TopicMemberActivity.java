/*
 * Shows the member list of a topic in a vertically paged RecyclerView. start copies a
 * TopicDetail's fields into intent extras, and onCreate reads them back into fields. initData
 * builds the adapter and scroll listener, then requests the first page through loadMembers. The
 * paging state (offset, hasMore, loadingMore, lastVisiblePosition) is shared by the scroll
 * listener and both request callbacks. The first response sets the role groups and first
 * followers, and each later page appends followers and advances offset; anonymous topics load
 * nothing, so hasMore stays 0 and paging never starts.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.json.topic.TopicFollowerListJson;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import com.izuiyou.network.ClientErrorException;

import unnamed.BaseActivity;
import unnamed.DebugLog;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.TopicApi;
import unnamed.ToastUtil;
import unnamed.TopicMemberAdapter;

//圈子成员
public class TopicMemberActivity extends BaseActivity {

    private long topicId;
    private String topicName;
    private long topicIconId;
    private int partnerCount;

    private TopicInfoBean topicInfo;
    private int anonymous = 0;//是否为匿名圈子，值为1的时候代表是
    private String attsTitle;
    private String brief;

    /**
     * Start position sent with the next loadFollowers call. The first response sets it from the
     * server, and each appended page then adds its own row count.
     */
    private int offset = 0;
    /**
     * Adapter position of the last visible row, refreshed on every scroll. It is compared with the
     * item count to detect that the list end is on screen.
     */
    private int lastVisiblePosition = 0;
    private RecyclerView memberList;
    private TopicMemberAdapter memberAdapter;
    private TopicApi memberApi;
    private View loadMoreView;

    /**
     * Server flag for whether more followers exist; 1 means yes. It stays 0 until the first
     * response arrives, so no load-more can start before then.
     */
    private int hasMore = 0;

    /**
     * True while a load-more request is pending.
     */
    private boolean loadingMore = false;


    public static void start(Context context, TopicDetail detail){

        // The detail's _topic object travels as TOPIC_INFO next to the scalar fields it also
        // carries.
        launchWithExtras(context,
                detail._topicID,
                detail._topic,
                detail._topicName,
                detail._topicCoverID,
                detail._partners,
                detail._attsTitle,
                detail._brief,
                detail._anonymous);
    }


    private static void launchWithExtras(Context context,
                                         long topicId,
                                         TopicInfoBean topicInfoBean,
                                         String topicName,
                                         long topicIconId,
                                         int partnercount,
                                         String attsTitle,
                                         String brief,
                                         int anonymous){

        Intent intent = new Intent(context, TopicMemberActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this launch work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TOPIC_ID", topicId);
        intent.putExtra("TOPIC_INFO", topicInfoBean);
        intent.putExtra("TOPIC_NAME", topicName);
        intent.putExtra("TOPIC_ICON", topicIconId);
        intent.putExtra("TOPIC_PARTNERS", partnercount);
        intent.putExtra("TOPIC_ATTSTITLE", attsTitle);
        intent.putExtra("TOPIC_BRIEF", brief);
        intent.putExtra("TOPIC_ANONYMOUS", anonymous);

        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing numeric extras default to 0, so an intent without TOPIC_ANONYMOUS is treated as
        // a non-anonymous topic.
        topicId = getIntent().getLongExtra("TOPIC_ID", 0);
        topicInfo = getIntent().getParcelableExtra("TOPIC_INFO");
        topicName = getIntent().getStringExtra("TOPIC_NAME");
        topicIconId = getIntent().getLongExtra("TOPIC_ICON", 0);
        partnerCount = getIntent().getIntExtra("TOPIC_PARTNERS", 0);
        attsTitle = getIntent().getStringExtra("TOPIC_ATTSTITLE");
        brief = getIntent().getStringExtra("TOPIC_BRIEF");
        anonymous = getIntent().getIntExtra("TOPIC_ANONYMOUS", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getViews() {
        super.getViews();
        memberList = findViewById(R.id.list_member);
        memberApi = new TopicApi();
    }

    @Override
    public void initData() {
        memberApi = new TopicApi();

        // The adapter gets the header fields and a boolean that is true only when anonymous equals
        // 1.
        memberAdapter = new TopicMemberAdapter(this, topicId, topicName, topicIconId, partnerCount, attsTitle, brief, anonymous == 1);

        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);

        memberList.setLayoutManager(llm);
        memberList.setAdapter(memberAdapter);

        loadMoreView = findViewById(R.id.view_load_more);

        memberList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pages only when scrolling has stopped, the last visible row is the adapter's
                // last item, the server reported more, and no request is pending. For example, 20
                // items with last visible position 19 qualify.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == memberAdapter.getItemCount()
                        && hasMore == 1
                        && !loadingMore) {

                    loadMoreView.setVisibility(View.VISIBLE);

                    loadMoreMembers();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = llm.findLastVisibleItemPosition();
            }
        });

        loadMembers();
    }

    private void loadMembers() {
        DebugLog.log("start init memberlist");
        //匿名圈子不加载任何成员
        if (anonymous == 1) {
            return;
        }

        // Offset 0 asks for the first page. Results are observed on the main thread because the
        // callbacks change the adapter.
        memberApi.loadFollowers(topicId, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicFollowerListJson>() {

                    @Override
                    public void onError(Throwable e) {
                        // A ClientErrorException shows its own message. Any other failure is
                        // printed and reported with a generic network-error toast.
                        if (e instanceof ClientErrorException) {
                            ToastUtil.show(e.getMessage());
                        } else {
                            e.printStackTrace();
                            ToastUtil.show("网络错误");
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(TopicFollowerListJson json) {
                        if (json != null) {
                            // Here offset is taken from the server, unlike loadMoreMembers, which
                            // advances it by the rows it received.
                            offset = json.offset;
                            hasMore = json.hasMore;
                            // Admins, escorts and contributors are set only from this first page,
                            // with the fourth group passed as null. Later pages add plain
                            // followers only.
                            memberAdapter.setRoleMembers(json.admins, json.escorts, json.contributors, null);
                            memberAdapter.addMembers(json.followerList);
                        }

                    }
                });
    }

    private void loadMoreMembers() {
        // Set before the request so the scroll listener cannot start a second one. Both onNext and
        // onError clear it.
        loadingMore = true;
        memberApi.loadFollowers(topicId, offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicFollowerListJson>() {

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the footer is hidden; offset and hasMore are unchanged,
                        // so scrolling to the end again retries the same page.
                        loadingMore = false;
                        loadMoreView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(TopicFollowerListJson json) {
                        // An empty or null page shows a no-more toast and leaves offset and
                        // hasMore as they were.
                        if (json.followerList == null || json.followerList.size() == 0) {
                            ToastUtil.show("没有更多了");
                        } else {
                            memberAdapter.addMembers(json.followerList);
                            // For example, offset 20 plus a 20-row page gives 40 for the next
                            // request.
                            offset += json.followerList.size();
                            hasMore = json.hasMore;
                        }
                        loadingMore = false;
                        loadMoreView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_member;
    }
}
