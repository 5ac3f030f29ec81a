/*
 * Shows the list of members who follow a given user, with pull to refresh and load more. start
 * packs the user id, title and optional share info into the intent. initData reads them back,
 * configures the adapter and refresh layout, and asks a UserFansViewModel for the first page,
 * which reports back through onResult or onError. The offset of each result decides whether the
 * page replaces or extends the adapter's rows.
 */
package cn.galbelor.zyspeed.ui.member.list;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.list.model.UserFansViewModel;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;
import cn.galbelor.zyspeed.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import unnamed.ErrorToaster;
import unnamed.AccountManager;
import unnamed.ToastUtil;
import unnamed.BaseActivity;

public class UserBeFollowedActivity extends BaseActivity implements UserFansViewModel.Callback {

    @BindView(R.id.cev_friends)
    CustomEmptyView emptyTips;
    @BindView(R.id.tv_title)
    TextView title;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SmartRefreshLayout refresh;
    /**
     * Type 3 gives detail rows, and true shows their follow buttons.
     */
    private MemberAdapter adapter = new MemberAdapter(3, true);
    private UserFansViewModel viewModel;

    public static void start(Context context, String name, long uid) {
        start(context, name, uid, null);
    }

    public static void start(Context context, String name, long uid, InsideShareInfo shareInfo) {
        Intent intent = new Intent(context, UserBeFollowedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("key_uid", uid);
        bundle.putString("key_title", name);
        if (shareInfo != null) {
            bundle.putParcelable("InsideShare", shareInfo);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no user id to load, so the screen closes.
        if (bundle == null) {
            finish();
            return;
        }

        final long uid = bundle.getLong("key_uid", 0L);
        String name = bundle.getString("key_title");

        // True when the listed user is the signed-in account; handed to the adapter as its self
        // flag.
        final boolean isSelf = AccountManager.getInstance().getUserId() == uid;
        adapter.setSelf(isSelf);

        InsideShareInfo shareInfo = bundle.getParcelable("InsideShare");
        // With share info the rows switch to share rows, so tapping a member opens the share
        // dialog instead of a profile.
        if (null != shareInfo) {
            adapter.setListType(2);
            adapter.setShareInfo(shareInfo);
        }

        title.setText(name);
        refresh.setHeaderMaxDragRate(2);
        refresh.setHeaderTriggerRate(1);
        refresh.setEnableRefresh(true);
        refresh.setEnableLoadMore(true);
        // viewModel is assigned further down, so both listeners check it for null.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (null != viewModel) {
                    viewModel.load(uid, UserBeFollowedActivity.this);
                }
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (null != viewModel) {
                    viewModel.loadMore(uid, UserBeFollowedActivity.this);
                }
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        viewModel = ViewModelProviders.of(this).get(UserFansViewModel.class);
        viewModel.load(uid, this);
    }

    @OnClick(R.id.iv_back)
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onResult(long offset, List<MemberInfo> items, boolean hasMore) {
        // Results that arrive while the screen is closing are dropped.
        if (isFinishing()) return;

        // 0 offset & empty： view empty tips
        if (offset == 0 && (null == items || items.isEmpty())) {
            // An empty first page hides the list and shows the empty view in state 0. The code
            // below still runs and hands the empty list to the adapter.
            refresh.setVisibility(View.GONE);
            emptyTips.setCustomTxt("还没有人关注你");
            emptyTips.showState(0);
        }

        // refresh ui
        if (!isFinishing()) {
            // When hasMore is false, the footer is marked as having no more data, so load more
            // stops firing.
            if (hasMore) {
                refresh.setNoMoreData(false);
            } else {
                refresh.finishLoadMoreWithNoMoreData();
            }

            if (offset == 0) {
                refresh.finishRefresh();
            } else {
                refresh.finishLoadMore();
            }

            // Offset 0 is a refresh and replaces all rows. Any other offset appends; for example,
            // a page at offset 20 is added after the rows already shown.
            if (offset == 0) {
                adapter.setItems(items);
            } else {
                adapter.appendItems(items);
            }
        }

    }

    @Override
    public void onError(Throwable error) {
        refresh.finishLoadMore();
        refresh.finishRefresh();

        // Only a failed first load with nothing on screen replaces the list with error state 2.
        // Otherwise the rows stay and a toast appears.
        if (viewModel.getOffset() == 0 && adapter.getItemCount() == 0) {
            refresh.setVisibility(View.GONE);
            emptyTips.showState(2);
        } else {
            ToastUtil.show("网络不太好哦，请稍后重试~");
        }

        // This runs in both branches, so every failure also goes through ErrorToaster.
        ErrorToaster.showError(this, error);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_friend_list;
    }
}
