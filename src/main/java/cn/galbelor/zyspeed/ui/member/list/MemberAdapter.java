/*
 * Fills a RecyclerView with member rows, picking one of four row layouts from the list type and
 * the position. The owning screen sets the type, share info and self flag, then feeds pages
 * through setItems and appendItems. getItemViewType maps each position to a view type,
 * createHolder inflates the matching holder, and bindItem hands that holder the member at the
 * position together with the shared flags. Detail rows change a member's follow status locally and
 * send follow or unfollow requests. Share rows open a share dialog, and the header rows show
 * follow and fan counts taken from the first item.
 */
package cn.galbelor.zyspeed.ui.member.list;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import java.util.LinkedList;
import java.util.List;

import unnamed.ShareDialog;
import unnamed.DialogHost;
import unnamed.DensityUtil;
import unnamed.ErrorToaster;
import unnamed.StringUtil;
import unnamed.TextViewUtil;
import unnamed.AccountManager;
import unnamed.MemberFollowApi;
import unnamed.ImageUrls;
import unnamed.ActionGuard;
import unnamed.MemberShareViewHolder;

public class MemberAdapter extends RecyclerView.Adapter {
    private LinkedList<MemberInfo> items = new LinkedList<>();
    private InsideShareInfo shareInfo;
    /**
     * Row view type for every position, except that 5 splits the list into a first header row and
     * share rows below it.
     */
    private int listType;
    /**
     * Passed to each holder as the third bindShare argument; the holders give that parameter
     * different names.
     */
    private boolean self;
    /**
     * Once true, position 0 of a type-5 list uses the follow-stats layout instead of the header
     * layout.
     */
    private boolean showHeaderOnly = false;
    /**
     * Passed as the fourth bindShare argument; detail rows use it to show or hide the follow
     * button and the relation icon.
     */
    private boolean showFollow;

    /**
     * items is a fresh empty list here, so the clear has nothing to remove.
     */
    public MemberAdapter(int listType, boolean showFollow) {
        this.listType = listType;
        this.showFollow = showFollow;
        items.clear();
    }

    public void setListType(int listType) {
        this.listType = listType;
    }


    public void setShareInfo(InsideShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Maps a view type to a holder: 1 is the header, 2 a share row and 4 follow stats. Any other
     * value, such as the 3 the fans screen uses, gives a detail row.
     */
    public MemberShareViewHolder createHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inside_share_header, parent, false));
        } else if (2 == viewType) {
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_list_type_share, parent, false));
        } else if (4 == viewType) {
            return new FollowStatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inside_share_empty, parent, false));
        }
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_list_type_detail, parent, false));
    }

    /**
     * Example with listType 5 and three items: position 0 gives 1, or 4 once showHeaderOnly is
     * set, and positions 1 and 2 give 2. With listType 3 every position gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (listType == 5) {
            if (position == 0 && showHeaderOnly) {
                return 4;
            } else if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        }
        return listType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MemberShareViewHolder) holder, position);
    }

    /**
     * Every holder type gets the member at this position, so a header row reads its counts from
     * the first member in the list.
     */
    public void bindItem(MemberShareViewHolder holder, int position) {
        holder.bindShare(items.get(position), shareInfo, self, showFollow);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list; null counts as empty.
     */
    public void setItems(List<MemberInfo> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();

        // With at most one item the first row switches to the empty layout
        if (items == null || items.size() <= 1) {
            // For example, one item makes getItemViewType(0) return 4 in a type-5 list; nothing
            // shown here sets the flag back to false.
            showHeaderOnly = true;
            // Notifying again after the flag change makes the first row be recreated with its new
            // view type.
            notifyDataSetChanged();
        }
    }

    /**
     * Example: with 10 rows and 5 new members, the adapter reports 5 rows inserted at position 10,
     * so the rows already shown are not rebound.
     */
    public void appendItems(List<MemberInfo> items) {
        int oldCount = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(oldCount, this.items.size() - oldCount);
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * Row of a share list: shows the avatar and name, and a tap opens a share dialog for that
     * member.
     */
    public static class ShareViewHolder extends MemberShareViewHolder {
        @BindView(R.id.tv_name)
        TextView name;
        @BindView(R.id.pv_avatar)
        WebImageView avatar;

        ShareViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Only the member and the share info are used; the two flags are ignored.
         */
        @Override
        public void bindShare(MemberInfo memberInfo, InsideShareInfo info, final boolean isFriendList, boolean self) {
            final MemberInfo member = memberInfo;
            avatar.setWebImage(ImageUrls.avatarUrl(member.getId(), member.avatarId));
            name.setText(StringUtil.safe(member.nickName));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = DialogHost.getActivity(v.getContext());
                    ShareDialog dialog = new ShareDialog(activity);
                    dialog.setData(member, info);
                    dialog.show();
                    // The width is set after show, from the display width. On a 1080 px screen
                    // where DensityUtil.dp(40.0F) yields 120, the dialog becomes 960 px wide.
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    int width = dm.widthPixels;
                    params.width = width - DensityUtil.dp(40.0F);
                    dialog.getWindow().setAttributes(params);
                }
            });
        }
    }

    /**
     * Row of a fans or follow list with avatar, name, gender icon, a new-fan mark, a relation icon
     * and a follow button.
     */
    public static class DetailViewHolder extends MemberShareViewHolder {
        @BindView(R.id.pv_avatar)
        WebImageView friendAvatar;
        @BindView(R.id.tv_name)
        TextView nameTv;
        @BindView(R.id.vFansCrumb)
        ImageView iconNewFan;
        @BindView(R.id.icon_friend)
        ImageView relationFriend;
        @BindView(R.id.btn_follow)
        Button follow;

        DetailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the female icon when gender is 2 and the male icon for any other value.
         */
        @Override
        public void bindShare(final MemberInfo member, InsideShareInfo share, final boolean isFansList, final boolean showFollow) {
            // gender
            TextViewUtil.setDrawables(nameTv, 0, 0, member.gender == 2 ? R.drawable.ic_female : R.drawable.ic_male, 0);

            // The member's follow status changes locally before the request goes out, and the icon
            // and button are redrawn at once. Neither callback changes the status again, so a
            // failed request only shows an error.
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isFf = member.isFollowed();
                    if (isFf) {
                        member.setFollowStatus(0);
                        unfollowUser(v.getContext(), member.getId(), isFansList);
                    } else {
                        // Following with the third bind flag set stores status 2, which makes the
                        // relation icon visible; otherwise status 1 leaves it hidden.
                        if (isFansList) {
                            member.setFollowStatus(2);
                        } else {
                            member.setFollowStatus(1);
                        }
                        followUser(v.getContext(), member.getId(), isFansList);
                    }
                    updateRelationIcon(relationFriend, member, showFollow);
                    updateFollowButton(follow, member, showFollow);
                }
            });

            updateRelationIcon(relationFriend, member, showFollow);
            updateFollowButton(follow, member, showFollow);
            iconNewFan.setVisibility(member.isNewFan ? View.VISIBLE : View.GONE);

            friendAvatar.setWebImage(ImageUrls.avatarUrl(member.getId(), member.avatarId));
            nameTv.setText(StringUtil.safe(member.nickName));
            // Tapping the row hides the new-fan mark in this view before opening the member's
            // detail screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconNewFan.setVisibility(View.GONE);
                    MemberDetailActivity.open(v.getContext(), member.getId());
                }
            });
        }

        /**
         * INVISIBLE keeps the icon's space in the row, so the layout does not shift when the
         * status changes.
         */
        private void updateRelationIcon(ImageView relationFriend, MemberInfo member, boolean showFollow) {
            if (showFollow) {
                if (member.followStatus == 2) {
                    relationFriend.setVisibility(View.VISIBLE);
                } else {
                    relationFriend.setVisibility(View.INVISIBLE);
                }
            } else {
                relationFriend.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The button shows 取消关注 when the member is followed and 关注 otherwise. Without showFollow
         * it is GONE and takes no space.
         */
        private void updateFollowButton(Button follow, MemberInfo member, boolean showFollow) {
            if (!showFollow) {
                follow.setVisibility(View.GONE);
            } else {
                follow.setVisibility(View.VISIBLE);
                if (member.isFollowed()) {
                    follow.setText("取消关注");
                } else {
                    follow.setText("关注");
                }
            }
        }


        /**
         * Stops without a request when the context gives no activity or when ActionGuard.check
         * returns false. In both cases the status set by the click handler stays.
         */
        private void unfollowUser(final Context context, long uid, boolean isFansList) {
            Activity activity = DialogHost.getActivity(context);
            if (activity == null) {
                return;
            }
            if (!ActionGuard.check(activity, "follow_list", -10, -1)) {
                return;
            }
            // The source string is fans_list when the third bind flag was true and follow_list
            // otherwise.
            MemberFollowApi.cancelFollow(uid, isFansList ? "fans_list" : "follow_list", new MemberFollowApi.Callback() {
                @Override public void onError(Throwable e) {
                    ErrorToaster.showError(context, e);
                }

                @Override public void onCompleted() {

                }
            });
        }

        private void followUser(final Context context, long uid, boolean isFansList) {
            // Only the ActionGuard.check result decides whether MemberFollowApi.follow is called.
            if (!ActionGuard.check(DialogHost.getActivity(context), "follow_list", 88, 0)) {
                return;
            }
            MemberFollowApi.follow(uid, isFansList ? "fans_list" : "follow_list", new MemberFollowApi.Callback() {
                @Override public void onError(Throwable e) {
                    ErrorToaster.showError(context, e);
                }

                @Override public void onCompleted() {

                }
            });
        }
    }

    /**
     * First row of a type-5 list while showHeaderOnly is false. Its views are looked up with
     * findViewById in the constructor rather than by annotations.
     */
    public static class HeaderViewHolder extends MemberShareViewHolder {

        private TextView followCountTv;
        private TextView fansCountTv;
        private View followLayout;
        private View fansLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            followCountTv = itemView.findViewById(R.id.tv_my_follow_count);
            fansCountTv = itemView.findViewById(R.id.tv_my_fans_count);
            followLayout = itemView.findViewById(R.id.rl_my_follow);
            fansLayout = itemView.findViewById(R.id.rl_my_fans);
        }

        /**
         * Both taps open the current account's follow list or fan list with the same share info,
         * so the share flow carries on there.
         */
        @Override
        public void bindShare(final MemberInfo memberInfo, final InsideShareInfo info, boolean isFriendList, boolean isSelf) {
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserFollowActivity.start(v.getContext(), "我的关注", AccountManager.getInstance().getUserId(), info);
                }
            });
            fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBeFollowedActivity.start(v.getContext(), "我的粉丝", AccountManager.getInstance().getUserId(), info);
                }
            });
            // The counts come from the member at position 0, not from a separate summary object.
            followCountTv.setText(String.valueOf(memberInfo.followCount));
            fansCountTv.setText(String.valueOf(memberInfo.fansCount));
        }
    }

    /**
     * Used for position 0 of a type-5 list once setItems got one item or none. It binds exactly
     * like HeaderViewHolder but inflates item_inside_share_empty.
     */
    public static class FollowStatsViewHolder extends MemberShareViewHolder {

        private TextView followCountTv;
        private TextView fansCountTv;
        private View followLayout;
        private View fansLayout;

        FollowStatsViewHolder(View itemView) {
            super(itemView);
            followCountTv = itemView.findViewById(R.id.tv_my_follow_count);
            fansCountTv = itemView.findViewById(R.id.tv_my_fans_count);
            followLayout = itemView.findViewById(R.id.rl_my_follow);
            fansLayout = itemView.findViewById(R.id.rl_my_fans);
        }

        /**
         * Same clicks and counts as HeaderViewHolder.bindShare.
         */
        @Override
        public void bindShare(final MemberInfo memberInfo, final InsideShareInfo info, boolean isFriendList, boolean isSelf) {
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserFollowActivity.start(v.getContext(), "我的关注", AccountManager.getInstance().getUserId(), info);
                }
            });
            fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBeFollowedActivity.start(v.getContext(), "我的粉丝", AccountManager.getInstance().getUserId(), info);
                }
            });
            followCountTv.setText(String.valueOf(memberInfo.followCount));
            fansCountTv.setText(String.valueOf(memberInfo.fansCount));
        }
    }
}
