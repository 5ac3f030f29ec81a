/*
 * Lists the members who liked a post. Each MemberInfo item is cast in convert and bound into a
 * LikedUserViewHolder, which shows the avatar, the formatted nickname with a gender icon, an
 * optional signature and a like count. More pages load automatically, and when loading ends with
 * no data an empty placeholder is shown.
 */
package cn.galbelor.zyspeed.ui.post;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import unnamed.ImageUrls;
import unnamed.StringUtil;
import unnamed.TextViewUtil;

public class PostLikedUsersAdapter extends PowerAdapter {
    /**
     * Handed to each holder at bind time; the holder only stores it.
     */
    private int displayMode;
    /**
     * Given to every holder when it is created; the binding code does not read it.
     */
    private String refPage;

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // Every item must be a MemberInfo, or the cast throws ClassCastException.
        bindHolder(holder, (MemberInfo) item);
    }

    public PostLikedUsersAdapter(Context context, int displayMode, String refPage) {
        super(context);
        this.displayMode = displayMode;
        this.refPage = refPage;
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.view_item_member_preview, parent, false);
        return new LikedUserViewHolder(itemView, refPage);
    }

    @Override
    public void loadMoreEnd(boolean gotoTop) {
        super.loadMoreEnd(gotoTop);
        // The parent check keeps the placeholder from being added again when loadMoreEnd fires
        // more than once on an empty list.
        if (getData().isEmpty() && emptyView.getView().getParent() == null) {
            showEmptyView(R.drawable.ic_post_empty, "空空如也~");
        }
    }

    protected void bindHolder(BaseViewHolder holder, MemberInfo bean) {
        // Holders of any other class are left unbound.
        if (holder instanceof LikedUserViewHolder) {
            ((LikedUserViewHolder) holder).bind(bean, displayMode);
        }
    }

    @Override
    public boolean isAutoLoadMore() {
        return true;
    }

    static class LikedUserViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

        int displayMode;
        WebImageView avatarView;
        TextView nameTv;
        TextView signView;
        TextView likeCountView;
        ImageView followView;
        String refPage;

        public LikedUserViewHolder(View itemView, String refPage) {
            super(itemView);
            LikedUserViewHolder holder = this;
            holder.refPage = refPage;
            holder.avatarView = (WebImageView) itemView.findViewById(R.id.pv_avatar);
            holder.nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            holder.signView = (TextView) itemView.findViewById(R.id.label_sign);
            holder.likeCountView = (TextView) itemView.findViewById(R.id.tvLikeCount);
            holder.followView = (ImageView) itemView.findViewById(R.id.ivFollow);
        }

        public void bind(MemberInfo bean, int displayMode) {
            this.displayMode = displayMode;

            avatarView.setWebImage(
                    ImageUrls.avatar(bean.getId(), bean.avatarId)
            );

            // 昵称
            nameTv.setText(StringUtil.formatNickName(bean.nickName));
            // Only registered members get a gender icon: gender 2 gets the girl icon and any other
            // value the boy icon. Unregistered members get none.
            TextViewUtil.setDrawables(nameTv, 0, 0, bean.isRegister ? bean.gender == 2 ? R.drawable.personal_girls_s : R.drawable.personal_boy_s : 0, 0);

            // 签名
            if (TextUtils.isEmpty(bean.userSign)) {
                signView.setVisibility(View.GONE);
            } else {
                signView.setVisibility(View.VISIBLE);
                signView.setText(bean.userSign);
            }

            // 显示: 顶次数
            final int likes = bean.liken;
            // The count shows only above 1. For example, 1 like hides the view, while 3 shows "3
            // 个顶".
            if (likes > 1) {
                likeCountView.setVisibility(View.VISIBLE);
                likeCountView.setText(String.valueOf(likes) + " 个顶");
            } else {
                likeCountView.setVisibility(View.GONE);
            }

            // The follow icon is always hidden in this list.
            followView.setVisibility(View.GONE);

        }
    }

}
