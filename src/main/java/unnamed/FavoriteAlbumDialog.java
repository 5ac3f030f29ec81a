/*
 * Shows the user's favorite albums in an overlay view that show adds to the activity content view
 * and hide removes. The list is first seeded with a copy of FavoriteCache. Otherwise
 * ListResultBinding pages through FavoriteApi, and each loaded page, its hasMore flag and its
 * offset are written back to the cache, so a later dialog resumes where the last one stopped.
 * Subclasses decide what item clicks and the add button do, and they can call addFavorite and
 * updatePostCount to change the list. The static dismissIfShowing walks a fixed chain of overlay
 * types and stops at the first that reports handled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.favorite.Favorite;
import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.ui.post.postitem.PostFavorAlbumAdapter;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import rx.Observable;

/**
 * Each instance inflates its own view in the constructor, so the context passed in must be an
 * Activity.
 */
public abstract class FavoriteAlbumDialog implements View.OnClickListener {

    private LayoutInflater mInflater;

    private View dialogView;
    private RelativeLayout actionContainer;
    private ViewGroup contentContainer;

    protected Context context;
    protected View addButton;
    protected View cancelButton;
    protected View emptyTipView;
    protected PostFavorAlbumAdapter adapter;
    private PowerRecyclerView recyclerView;

    private FavoriteApi favoriteApi = new FavoriteApi();
    private ListResultBinding listBinding;
    /**
     * Written only by show and hide.
     */
    private boolean isVisible = false;


    public FavoriteAlbumDialog(Context context) {
        this.context = context;
        init();
    }

    /**
     * Dismisses the first overlay found in the activity; returns true if one was handled.
     */
    public static boolean dismissIfShowing(Activity activity) {
        // Order decides which overlay a single call closes, because the chain returns at the first
        // check that answers true.
        if (AlertDialogView.dismissIfCancelable(activity)) {
            return true;
        }

        if (EditSheet.dismissIfShowing(activity)) {
            return true;
        }

        if (PopupMenu.dismissIfShowing(activity)) {
            return true;
        }

        if (PublishSheet.dismissIfShowing(activity)) {
            return true;
        }

        if (ShareBottomSheet.dismissIfShowing(activity)) {
            return true;
        }

        if (GuideDialog.dismissGuide(activity)) {
            return true;
        }

        if (ActionSheet.dismissIfShowing(activity)) {
            return true;
        }

        if (TopicPartSheet.dismissIfShowing(activity)) {
            return true;
        }

        // Only reports that the splash ad is showing without closing it, so the event still counts
        // as handled.
        if (SplashAdDialog.isShowingIn(activity)) {
            return true;
        }

        ViewGroup rootView = (ViewGroup) ActivityHelper.unwrapActivity(activity).findViewById(android.R.id.content);
        if (rootView == null) {
            return false;
        }

        // This class's view is removed directly by id, and the owning instance's isVisible flag is
        // left as it was.
        View dialogView = rootView.findViewById(R.id.id_add_to_favorite_view);
        if (dialogView != null) {
            rootView.removeView(dialogView);
            return true;
        }

        return false;
    }

    private void init() {
        this.mInflater = LayoutInflater.from(context);

        dialogView = mInflater.inflate(R.layout.dialog_listview, null);
        // This id is what the static dismissIfShowing searches for.
        dialogView.setId(R.id.id_add_to_favorite_view);

        cancelButton = dialogView.findViewById(R.id.tvCancel);
        addButton = dialogView.findViewById(R.id.tvAdd);
        emptyTipView = dialogView.findViewById(R.id.tv_empty_tip);

        // Casts context to Activity, so any other Context type fails here.
        contentContainer = (ViewGroup) ActivityHelper.unwrapActivity(((Activity) context)).findViewById(android.R.id.content);
        // 包含具体布局的根view
        actionContainer = (RelativeLayout) dialogView.findViewById(R.id.vgActionContainer);

        recyclerView = (PowerRecyclerView) dialogView.findViewById(R.id.power_recyclerview);


        // A press outside actionContainer hides the dialog. Returning true for all touches stops
        // them from reaching views beneath it.
        dialogView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Rect targetRect = new Rect();
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            // View 的 getGlobalVisibleRect/getLocalVisibleRect() 都表示view中可见部分的矩形
                            actionContainer.getGlobalVisibleRect(targetRect);
                            if (!targetRect.contains(x, y)) {
                                hide();
                            }
                        }
                        return true;
                    }
                });

        adapter = new PostFavorAlbumAdapter(context);
        // The adapter gets a new list, so inserts by addFavorite don't grow the cache list, though
        // both lists hold the same Favorite objects.
        if (!FavoriteCache.getInstance().getFavorites().isEmpty()) {
            ArrayList<Favorite> cachedList = FavoriteCache.getInstance().getFavorites();
            adapter.setNewData(new ArrayList<>(cachedList));
            emptyTipView.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onFavoriteItemClick(position);
            }
        });
        listBinding = new ListResultBinding<Favorite>(adapter) {
            @Override
            public Observable getApi() {
                // Each page request uses the current user id and the binding's running offset.
                long accountId = AccountManager.getInstance().getUserId();
                return favoriteApi.getFavorites(accountId, getLongOffset());
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public boolean autoLoadInitData() {
                // When the cache already seeded the list, the first automatic load is skipped and
                // paging continues from the cached offset.
                if (!adapter.getData().isEmpty()) {
                    return false;
                }
                return super.autoLoadInitData();
            }

            @Override
            public void loadSucceedFinish(ListResult<Favorite> voList) {
                // After the base class handles the page, the page's items are appended to the
                // cache and its hasMore flag and offset are stored there.
                super.loadSucceedFinish(voList);

                updateEmptyView();

                FavoriteCache.getInstance().getFavorites().addAll(voList.getList());
                FavoriteCache.getInstance().setHasMore(voList.hasMore(0));
                FavoriteCache.getInstance().setOffset(getLongOffset());
            }
        };
        // Restores paging state from the cache so the next request does not refetch pages already
        // shown.
        listBinding.setHasMore(FavoriteCache.getInstance().hasMore());
        listBinding.setOffset(String.valueOf(FavoriteCache.getInstance().getOffset()));

        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    public void show() {
        isVisible = true;
        // Removing first lets show be called twice without addView throwing, and it also re-adds
        // the view as the topmost child.
        contentContainer.removeView(dialogView);
        contentContainer.addView(dialogView);

        // Refreshes rows that may have changed while hidden, such as post counts.
        adapter.notifyDataSetChanged();

        updateEmptyView();
    }

    public void hide() {
        isVisible = false;
        // The view stays built, so a later show reuses it with its loaded data.
        contentContainer.removeView(dialogView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                hide();
                break;

            case R.id.tvAdd:
                onAddClick();
                break;
        }
    }

    private void updateEmptyView() {
        if (adapter.getData().isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    protected abstract void onFavoriteItemClick(int position);

    protected abstract void onAddClick();


    /**
     * Inserts at the head; for example, a list of three albums becomes four with the new one at
     * position 0. The cache is not updated here.
     */
    protected void addFavorite(Favorite favorite) {
        adapter.getData().add(0, favorite);
        adapter.notifyDataSetChanged();

        updateEmptyView();

        // Posting defers the scroll until after the layout pass that adds the new row.
        recyclerView.getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getRecyclerView().scrollToPosition(0);
            }
        });

    }


    /**
     * Assigns addedCount as the new post_count, not an increment, on the first album whose id
     * matches. The adapter is refreshed even when no album matches. Items seeded from the cache
     * are the same objects held by FavoriteCache, so the cache sees the new count too.
     */
    protected void updatePostCount(long albumId, int addedCount) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            Favorite favorite = adapter.getData().get(i);
            if (favorite.id == albumId) {
                favorite.post_count = addedCount;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


}
