/*
 * Lists one user's comments in pages, with a header that switches between newest-first and
 * hottest-first order. newInstance puts the user id in the arguments, and onCreate reads it and
 * builds the adapter. onCreateView builds a PowerRecyclerView once and returns it on every call. A
 * ListResultBinding pages through CommentApi.getUserComments with the current sortType and offset,
 * and picking a new order in the header's sheet changes sortType and refreshes that binding. The
 * header is switched on only after a load returns a non-empty list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.ui.comment.MemberCommentAdapter;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import skin.support.widget.SkinCompatTextView;

import rx.Observable;

/**
 * 用户主页评论tab.
 */

public class UserReviewFragment extends Fragment {

    /**
     * Read from the key_user_id argument in onCreate. getArguments is non-null only when the
     * fragment is built with newInstance.
     */
    private long userId;
    private ListResultBinding listBinding;
    private SortHeaderCommentAdapter adapter;
    /**
     * Either "new" or "hot". It is sent with every page request and changed only through the
     * header sheet.
     */
    private String sortType = "new";

    public static UserReviewFragment newInstance(long userId) {
        Bundle bundle = new Bundle();
        UserReviewFragment fragment = new UserReviewFragment();
        bundle.putLong("key_user_id",userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Built on the first onCreateView; later calls return this same view.
     */
    private View rootView;
    private CommentApi api = new CommentApi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userId =  bundle.getLong("key_user_id");
        adapter = new SortHeaderCommentAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createList();
        }

        return rootView;
    }

    private PowerRecyclerView createList() {
        PowerRecyclerView recyclerView = new PowerRecyclerView(getActivity());
        recyclerView.setAdapter(adapter);
        // The inner RecyclerView gets a fixed resource id, the same one UserTopicFragment uses.
        recyclerView.getRecyclerView().setId(R.id.id_stickynavlayout_innerscrollview);

        // getApi reads userId, sortType and the current offset on each call, so a refresh after a
        // sort change requests the new order.
        listBinding = new ListResultBinding(adapter) {
            @Override
            public Observable getApi() {
                return api.getUserComments(userId, sortType, getLongOffset());
            }

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public void loadSucceedFinish(ListResult listResult) {
                // The header is turned on after the first non-empty page. Nothing here turns it
                // off again, so it stays on after a later empty result.
                if (listResult.getList() != null && listResult.getList().size() > 0) {
                    adapter.setHeaderEnabled(true);
                }
            }
        };

        recyclerView.getRecyclerView().getScaleY();
        return recyclerView;
    }


    /**
     * An inner class, so the header's callbacks can read and change the fragment's sortType and
     * listBinding. It passes "my-review" as the source label to MemberCommentAdapter.
     */
    class SortHeaderCommentAdapter extends MemberCommentAdapter {

        public SortHeaderCommentAdapter(Context context) {
            super(context, "my-review");
        }

        @Override
        public View createHeaderView(Context context) {
            return createSortHeader(context);
        }

        private View createSortHeader(final Context context) {
            final TextView sortView = new SkinCompatTextView(context);
            // A 26dp-high header with 12dp side padding, converted to pixels. The label is
            // right-aligned and vertically centred, with the sort icon to its right.
            int height = DisplayUtil.dpToPx(26f, context);
            sortView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            sortView.setBackgroundColor(ResourceHelper.getInstance().getColor(R.color.BG));
            sortView.setText("最新");
            TextViewUtil.setCompoundDrawables(sortView, 0, 0, R.drawable.img_comment_sort, 0);
            sortView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            sortView.setTextColor(ResourceHelper.getInstance().getColor(R.color.CT_3));
            sortView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            sortView.setPadding(DisplayUtil.dpToPx(12f, context), 0, DisplayUtil.dpToPx(12f, context), 0);
            sortView.setClickable(true);
            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity, so the header must be created with an
                    // Activity context.
                    EditSheet sheet = new EditSheet((Activity) context, new EditSheet.EditItemListener() {
                        @Override
                        public void onItemSelected(int i) {
                            // Only a real change acts: item 1 while on "hot" switches to "new",
                            // and item 2 while on "new" switches to "hot". Picking the order
                            // already in use does nothing and sends no request.
                            String oldSort = sortType;
                            if (i == 1 && "hot".equals(oldSort)) {
                                // The header's selected state follows the order: true for "new"
                                // and false for "hot". The label changes with it.
                                sortView.setSelected(true);
                                sortView.setText("最新");
                                sortType = "new";
                                listBinding.refresh();
                                return;
                            }

                            if (i == 2 && "new".equals(oldSort)) {
                                sortView.setSelected(false);
                                sortView.setText("最热");
                                sortType = "hot";
                                listBinding.refresh();
                                return;
                            }
                        }
                    }, null);
                    // The ids 1 and 2 given here are the values checked in onItemSelected above.
                    sheet.addItem("最新", 1);
                    sheet.addTextItem("最热", 2, true);
                    sheet.show();
                }
            });
            return sortView;
        }

        @Override
        public String getEmptyText() {
            return "空空如也~";
        }

        @Override
        public int getEmptyTop() {
            return R.drawable.ic_post_empty;
        }
    }

}
