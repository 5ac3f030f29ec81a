/*
 * Lists the topics linked to one user in pages and opens a topic's detail screen when its row is
 * tapped. The user id travels through the fragment arguments from newInstance to onCreate. The
 * view is a PowerRecyclerView built once, and its TopicFollowedByUserAdapter is fed by a
 * ListResultBinding that calls TopicApi.getUserTopics with that id and the binding's offset.
 * getSource supplies "profile-topic" both to the adapter and to the detail screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicFollowedByUserAdapter;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import rx.Observable;

/**
 * 用户主页话题tab.
 */

public class UserTopicFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private TopicFollowedByUserAdapter adapter;
    private PowerRecyclerView recyclerView;
    private ListResultBinding listBinding;
    private TopicApi topicApi = new TopicApi();
    private long mMid;

    public static UserTopicFragment newInstance(long mid) {
        Bundle bundle = new Bundle();
        UserTopicFragment fragment = new UserTopicFragment();
        bundle.putLong("key_user_id",mid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getSource() {
        return "profile-topic";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is non-null only when the fragment was built through newInstance.
        mMid =  bundle.getLong("key_user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, so later onCreateView calls return the same list view.
        if (recyclerView == null) {
            recyclerView = createList();
        }

        return recyclerView;
    }

    private PowerRecyclerView createList() {
        PowerRecyclerView recyclerView = new PowerRecyclerView(getActivity());
        recyclerView.getRecyclerView().setId(R.id.id_stickynavlayout_innerscrollview);

        // The adapter is created here, so it stays null until the first onCreateView; onItemClick
        // depends on this field.
        adapter = new TopicFollowedByUserAdapter(getActivity(), getSource());
        recyclerView.setAdapter(adapter);

        listBinding = new ListResultBinding(adapter) {
            @Override
            public Observable getApi() {
                return topicApi.getUserTopics(mMid, getLongOffset());
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        };
        // The fragment itself handles row taps.
        adapter.setOnItemClickListener(this);
        return recyclerView;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item from the fragment's own adapter field rather than the adapter parameter,
        // and casts it to TopicInfoBean. The -1 is passed through as is.
        TopicDetailActivity.open(getActivity(), (TopicInfoBean) this.adapter.getItem(position), getSource(), -1);
    }
}
