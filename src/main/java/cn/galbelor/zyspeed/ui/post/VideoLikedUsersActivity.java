/*
 * Lists the users who liked a video and lets the current user cancel their own like or dislike.
 * start() passes a serializable request and the like state. initData reads them back, labels the
 * nav option to match and binds a ListResultBinding, which pages the list by setting the request's
 * offset before each fetch. onPageShow sends the cancel request and disables the option. Success
 * posts a LikeEvent on EventBus and closes the screen. Failure re-enables the option and closes
 * the screen only if the list is empty.
 */
package cn.galbelor.zyspeed.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.post.VideoLikeService;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.media.component.VideoLikeMemberRequest;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.DensityUtil;
import unnamed.ErrorToaster;
import unnamed.LikeEvent;
import unnamed.ToastUtil;

public class VideoLikedUsersActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener{

    /**
     * A new instance is created in getApi on every page fetch, and cancelLike uses whichever one
     * was created last.
     */
    private VideoLikeService likeService;
    private VideoLikeMemberRequest request;
    private PostLikedUsersAdapter adapter;
    private PowerRecyclerView recyclerView;
    /**
     * True means the cancel targets a like; false means it targets a dislike.
     */
    private boolean likeState;
    public static void start(Context context,VideoLikeMemberRequest request,boolean likeState){
        Intent intent = new Intent(context,VideoLikedUsersActivity.class);
        intent.putExtra("kLikeState",likeState);
        intent.putExtra("kRequest", request);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        navBar.setTitle("顶过的人");
        // Without extras there is no request to load, so the screen closes.
        if (bundle == null) {
            finish();
            return;

        }
        request = (VideoLikeMemberRequest) bundle.getSerializable("kRequest");
        likeState = bundle.getBoolean("kLikeState");
        if(likeState){
            navBar.setOptionText("取消顶");
        }else {
            navBar.setOptionText("取消踩");
        }
        // Display mode 0 and no ref page.
        adapter = new PostLikedUsersAdapter(this, 0, null);
        adapter.setOnItemClickListener(this);
		// 加入recyclerview
		recyclerView = new PowerRecyclerView(this);
		recyclerView.setAdapter(adapter);

        int padding = DensityUtil.dp(9.0F);
        recyclerView.getRecyclerView().setPadding(0, padding, 0, padding);
        recyclerView.getRecyclerView().setClipToPadding(false);
		((FrameLayout) this.findViewById(R.id.list_container)).addView(recyclerView);

        // bind
        new ListResultBinding(adapter) {
            @Override
            public Observable getApi() {

                // The offset comes from the binding's paging state, so the same request object is
                // changed and reused for every page.
                request.setOffset(getIntOffset());
                likeService = ApiClient.create(VideoLikeService.class);
                Observable observable = likeService.getVideoLikedMembers(request);
                return observable;
            }

            @Override
            public Context getContext() {
                return VideoLikedUsersActivity.this;
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_liked_users;
    }

    @Override
    public void onPageShow() {
        // Disabling the option stops it from being triggered again while the cancel is pending.
        // onCancelError turns it back on.
        cancelLike();
        navBar.getOptionText().setEnabled(false);
    }


    private void cancelLike(){
        Observable<EmptyJson> observable;
        // likeState chooses the endpoint: cancel-like when true, cancel-dislike when false.
        if(likeState){
            observable = likeService.videoCancelLike(request);
        }else {
            observable = likeService.videoCancelDisLike(request);
        }
        // Subscribes on the io scheduler and observes on the main thread, so the toasts, EventBus
        // post and finish run on the UI thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<EmptyJson>() {
                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                onSuccess(emptyJson);
                            }

                            @Override
                            public void onError(Throwable e) {
                                onCancelError(e);
                            }

                            public void onSuccess(EmptyJson emptyJson) {
                                onCancelSuccess();
                            }

                            @Override
                            public void onCompleted() {
                            }
                        }
                );

    }

    private void onCancelSuccess(){
        ToastUtil.showText("取消成功");
        // like_type is 1 for a cancelled like and 2 for a cancelled dislike. It is posted with the
        // video id on the default EventBus for any subscriber.
        int like_type = likeState ? 1 : 2;
        long vid = request.getVid();
        LikeEvent event = new LikeEvent(vid, like_type);
        EventBus.getDefault().post(event);
        finish();
    }

    private void onCancelError(Throwable e) {
        ErrorToaster.handle(this, e);
        if (navBar != null) {
            navBar.getOptionText().setEnabled(true);
        }
        // After the error toast, an empty list closes the screen. Otherwise the screen stays open
        // and the option is enabled again, so the user can retry.
        if (adapter != null && adapter.getData().isEmpty()) {
            finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read through the adapter field rather than the parameter; a null item is
        // ignored.
        MemberInfo bean = (MemberInfo) this.adapter.getItem(position);
        if (bean == null) {
            return;
        }

        // Only registered members open the member detail screen. Any other member shows the
        // unregister_tip string instead.
        if (bean.isRegister) {
            MemberDetailActivity.open(this, bean.getId());
        } else {
            ToastUtil.show(getResources().getString(R.string.unregister_tip));
        }

    }
}
