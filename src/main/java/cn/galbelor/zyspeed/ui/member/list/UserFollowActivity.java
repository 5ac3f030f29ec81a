/*
 * Shows, page by page, the members that one member follows. The list is meant to look like the
 * followers list. start packs the member id, the title and optional share info into the intent,
 * and initData reads them back and sets up the adapter and the load-more listener. Each load sends
 * the stored offset and replaces offset with the one the server returns. A request made at offset
 * 0 replaces the list and can switch to the empty state; any later request appends.
 * Pull-to-refresh is off, so once the first page is in, the list can only grow.
 */
package cn.galbelor.zyspeed.ui.member.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;
import cn.galbelor.zyspeed.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.CommentApi;
import unnamed.ErrorToaster;

/**
 * Lists the members the given member follows, in the followers list's layout: detail rows, or
 * share rows when share info is passed. The end of the list loads the next page.
 */
public class UserFollowActivity extends BaseActivity {

    /**
     * Made once per activity. initData sets its self flag, and its list type and share info,
     * before it is attached to the RecyclerView.
     */
    private final MemberAdapter adapter = new MemberAdapter(3, false);
    private SmartRefreshLayout refresh;
    private long uid;
    /**
     * The server's cursor for the next page. It starts at 0, which makes the first load replace
     * the list, and is never reset afterwards.
     */
    private long offset;

    /**
     * Share info is stored only when non-null, so passing null leaves the list in detail mode.
     */
    public static void start(Context context, String name, long uid, InsideShareInfo shareInfo) {
        Intent intent = new Intent(context, UserFollowActivity.class);
        // These keys must match the ones initData reads. A missing uid reads back as 0.
        intent.putExtra("key_uid", uid);
        intent.putExtra("key_title", name);
        if (shareInfo != null) {
            intent.putExtra("InsideShare", shareInfo);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_friend_list;
    }

    @Override
    public void initData() {
        uid = getIntent().getLongExtra("key_uid", 0L);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("key_title"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter is marked as self when the signed-in account is the member whose follows are
        // shown.
        adapter.setSelf(AccountManager.getInstance().getUserId() == uid);
        InsideShareInfo shareInfo = getIntent().getParcelableExtra("InsideShare");
        if (shareInfo != null) {
            adapter.setListType(2);
            adapter.setShareInfo(shareInfo);
        }
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        refresh = (SmartRefreshLayout) findViewById(R.id.refresh);
        // Only load-more stays on, so offset only moves forward and there is no way to reload from
        // 0 here.
        refresh.setEnableRefresh(false);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                load();
            }
        });
        // The first call runs with offset 0, so its result replaces the adapter's items.
        load();
    }

    private void load() {
        // The offset is captured at send time, because onNext overwrites the field before it
        // decides between replacing and appending.
        final long from = offset;
        JSONObject body = CommentApi.body("mid", uid, "offset", from);
        ApiClient.create(MemberService.class).getFollows(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the spinner is stopped and offset is left alone, so the next
                        // load-more asks for the same page again.
                        refresh.finishLoadMore();
                        ErrorToaster.showError(UserFollowActivity.this, e);
                    }

                    @Override
                    public void onNext(MemberListJson page) {
                        // An answer can arrive after the activity has begun finishing, and this
                        // check keeps it from touching the views then.
                        if (isFinishing()) {
                            return;
                        }
                        // The next page starts where the server says, not at a count kept on the
                        // client.
                        offset = page.offset;
                        // For example, the first call has from = 0, so the list is replaced; an
                        // empty page hides the list and shows the empty view. A later call with
                        // from = 20, say, appends instead.
                        if (from == 0) {
                            adapter.setItems(page.getList());
                            if (page.getList().isEmpty()) {
                                refresh.setVisibility(View.GONE);
                                ((CustomEmptyView) findViewById(R.id.cev_friends)).showState(CustomEmptyView.STATE_EMPTY);
                            }
                        } else {
                            adapter.appendItems(page.getList());
                        }
                        refresh.finishLoadMore();
                        // Only more == 1 keeps load-more on; 0 or any other value shows that there
                        // is no more data.
                        refresh.setNoMoreData(page.more != 1);
                    }
                });
    }
}
