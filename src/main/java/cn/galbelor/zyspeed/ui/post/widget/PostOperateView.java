/*
 * Draws a post's action bar: a like control, a middle count button and a share count, with the
 * like control kept in sync through EventBus. bindOperate fills the counts from a PostDataBean,
 * attaches the listeners the caller passes in, and stores the post id. While the view is attached
 * to a window, it receives PostEvent on the main thread and refreshes the like control when the
 * event's pid matches that id. Long presses on the middle and share views are forwarded to the
 * listener stored by setOnLongClickListener.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.updown.PostItemUpDownView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.FeedItemBase;
import unnamed.NumberFormatUtil;
import unnamed.PostEvent;
import unnamed.PostVisitable;
import unnamed.TextViewUtil;

/**
 * 评论列表帖子视图
 *      功能：
 *          1.上下赞
 *          2.评论数
 *          3.分享数
 *
 */
public class PostOperateView extends LinearLayout implements View.OnLongClickListener {

    private PostItemUpDownView upDownView;
    private TextView middleView, shareView;

    /**
     * Pairs the middle button's empty-state label with its left drawable.
     */
    enum MiddleViewType {
        REPLY("评论", R.drawable.ic_comment),
        UGC("跟拍", R.drawable.ic_ugc_count);

        private String info;
        private int icon;

        MiddleViewType(String info, int icon) {
            this.info = info;
            this.icon = icon;
        }
    }

    public PostOperateView(Context context) {
        super(context);
        init();
    }

    public PostOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_operate, this);

        upDownView = (PostItemUpDownView) findViewById(R.id.operate_up_down);
        shareView = (TextView) findViewById(R.id.operate_share);
        middleView = (TextView) findViewById(R.id.middle_view);
    }

    /**
     * 刷新分享数
     *
     * @param post
     */
    public void updateShareText(PostVisitable post) {
        // Items that are not FeedItemBase are ignored; a share count of 0 shows the literal share
        // label instead of a number.
        if (post instanceof FeedItemBase) {
            FeedItemBase postDataBean = (FeedItemBase) post;
            int shareNum = postDataBean.getShareNum();
            shareView.setText(shareNum == 0 ? "分享" : NumberFormatUtil.format(shareNum) + "");
        }
    }

    public void bindOperate(PostVisitable post, OnClickListener shareListener, OnClickListener middleListener, PostItemUpDownView.OnUpDownListener upDownListener) {
        // localPostType 9 and 10 get type-specific empty labels; every other type, including 2,
        // uses the reply label. Both helpers return early for anything that is not a PostDataBean,
        // but the listeners and postId below are still set.
        if (!(post instanceof FeedItemBase)) return;

        switch (post.localPostType()) {
            case 2:
                bindPostDataBean(post, upDownListener);
                break;
            case 9:
                bindPostDataBeanByType(post, upDownListener);
                break;
            case 10:
                bindPostDataBeanByType(post, upDownListener);
                break;
            default :
                bindPostDataBean(post, upDownListener);
                break;
        }

        middleView.setOnClickListener(middleListener);
        middleView.setOnLongClickListener(this);
        shareView.setOnClickListener(shareListener);
        shareView.setOnLongClickListener(this);

        // Stored for onMessageEvent; it is 0 until the first bind, so before then only events with
        // pid 0 match.
        postId = ((FeedItemBase) post).getId();
    }


    private void bindPostDataBean(PostVisitable postVisitable, PostItemUpDownView.OnUpDownListener upDownListener){
        if (!(postVisitable instanceof PostDataBean)) return;
        PostDataBean postDataBean = (PostDataBean) postVisitable;

        setMiddleViewIcon(MiddleViewType.REPLY.icon);
        middleView.setText(postDataBean.reviewCount == 0 ? MiddleViewType.REPLY.info : NumberFormatUtil.format(postDataBean.reviewCount));
        shareView.setText(postDataBean.shareCount == 0 ? "分享" : NumberFormatUtil.format(postDataBean.shareCount) + "");
        upDownView.setLikeState(postDataBean.isLiked, postDataBean.likeCount, upDownListener);
    }

    private void bindPostDataBeanByType(PostVisitable postVisitable, PostItemUpDownView.OnUpDownListener upDownListener){
        if (!(postVisitable instanceof PostDataBean)) return;
        PostDataBean postDataBean = (PostDataBean) postVisitable;

        setMiddleViewIcon(MiddleViewType.REPLY.icon);
        // When reviewCount is 0, type 9 shows the answer label and type 10 the comment label;
        // otherwise both show the formatted count.
        if(postVisitable.localPostType() == 9){
             middleView.setText(postDataBean.reviewCount == 0 ?
                  "回答" : NumberFormatUtil.format(postDataBean.reviewCount));
        } else if(postVisitable.localPostType() == 10){
            middleView.setText(postDataBean.reviewCount == 0 ?
                  "评论" : NumberFormatUtil.format(postDataBean.reviewCount));
        }
        shareView.setText(postDataBean.shareCount == 0 ? "分享" : NumberFormatUtil.format(postDataBean.shareCount) + "");
        upDownView.setLikeState(postDataBean.isLiked, postDataBean.likeCount, upDownListener);
    }

    private void setMiddleViewIcon(int drawable) {
        TextViewUtil.setDrawables(middleView, drawable, 0, 0, 0);
    }

    /**
     * 以下为点赞EventBus实现方式
     */
    private long postId;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check avoids a second register call, which EventBus rejects, when the
        // view is attached again while still registered.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent event) {
        // Only the post last bound here reacts; events for other posts are ignored.
        if(event.pid == postId) {
            upDownView.refreshState();
        }
    }

    private View.OnLongClickListener longClickListener;

    /**
     * Overridden to only store the listener, so the layout itself is not made long-clickable; the
     * stored listener is called from onLongClick for the middle and share views.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
            // Reports the press as consumed whenever a listener exists; the forwarded listener's
            // return value is not used.
            return true;
        }
        return false;
    }

    public void setMiddleViewOnClickListener(OnClickListener listener) {
        // A null listener is ignored, so the listener set in bindOperate cannot be cleared through
        // this method.
        if (listener != null) {
            middleView.setOnClickListener(listener);
        }
    }
}
