/*
 * Adapter for a member list framed by a header row and a footer row. Position 0 is the header
 * (type 0), positions 1 to n are members (type 1), and n+1 is the footer (type 2), so there are
 * n+2 rows. The footer's reload button calls the registered OnRefreshListener. Each member row
 * shows avatar, nickname and a follow toggle. The toggle passes ActionGuard, then calls
 * MemberFollowApi, and changes the model and button only when the call completes.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import java.util.List;

import skin.support.widget.SkinCompatTextView;

public class MemberFollowAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<MemberInfo> members;

    /**
     * Static, so it is shared by every adapter instance in the process; after the first successful
     * follow the toast is not shown again.
     */
    public static boolean firstRefreshTip = true;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;


    public MemberFollowAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMembers(List<MemberInfo> members) {
        // Stores the reference without notifying; the caller must trigger a refresh.
        this.members = members;
    }

    public boolean isFooterPosition(int position) {
        // Null members counts as the footer; otherwise, with 3 members the footer is at position
        // 4.
        return members == null || position == members.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed_header, parent, false));
            }
            case 2: {
                return new FooterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed_footer, parent, false));
            }
            default: {
                return new MemberViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed_member, parent, false));
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.bind();
                break;
            }
            case 2: {
                FooterViewHolder viewHolder = (FooterViewHolder) holder;
                viewHolder.bind();
                break;
            }
            default: {
                MemberViewHolder viewHolder = (MemberViewHolder) holder;
                // Offset by one because the header takes position 0.
                viewHolder.bind(members.get(position - 1));
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        void bind() {

        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per footer view and reads refreshListener at click
            // time, so a listener set later still takes effect.
            itemView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        }

        void bind() {

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        // Relies on members being non-null; with null members getItemCount is 0, so RecyclerView
        // never asks for a type.
        if (position == (members.size() + 1)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer; for example, 3 members give 5 rows.
        return members == null ? 0 : members.size() + 2;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {


        private WebImageView avatarView;
        private SkinCompatTextView nicknameView;
        private SkinCompatTextView followButton;
        private static final String FOLLOWED_TEXT = "已关注";
        private static final String FOLLOW_TEXT = "+关注";

        MemberViewHolder(View itemView) {
            super(itemView);
            followButton = (SkinCompatTextView) itemView.findViewById(R.id.follow);
            nicknameView = (SkinCompatTextView) itemView.findViewById(R.id.nickname);
            avatarView = (WebImageView) itemView.findViewById(R.id.avatar);
        }

        void bind(final MemberInfo member) {
            avatarView.setWebImage(ImageUrls.avatarUrl(member.getId(), member.avatarId));
            String nickname = TextFormat.sanitize(member.nickName);
            nicknameView.setText(nickname);
            avatarView.setOnClickListener(createProfileClickListener(member.getId()));
            nicknameView.setOnClickListener(createProfileClickListener(member.getId()));
            // Any followStatus above 0 counts as followed; the button text, background and colour
            // all follow that one flag.
            boolean isFollow = member.followStatus > 0;
            followButton.setText(isFollow ? FOLLOWED_TEXT : FOLLOW_TEXT);

            if (isFollow) {
                followButton.setBackgroundResource(R.drawable.bg_followed);
                followButton.setTextColorResource(R.color.CT_3);
            } else {
                followButton.setBackgroundResource(R.drawable.bg_follow);
                followButton.setTextColorResource(R.color.CT_1);
            }
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // followStatus is read at click time, not at bind time, so after a completed
                    // call the next tap goes the other way. The guard gets a different argument
                    // for unfollow and for follow.
                    if (ActionGuard.check(activity, "home_tab", member.followStatus > 0 ? -10 : 88, -1)) {
                        if (member.followStatus > 0) {
                            unfollow(member);
                        } else {
                            follow(member);
                        }
                    }
                }
            });
        }

        private View.OnClickListener createProfileClickListener(final long memberId) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(activity, memberId, "index-follow");
                }
            };
        }


        private void follow(final MemberInfo member) {
            MemberFollowApi.follow(member.getId(), "index-follow", new MemberFollowApi.Callback() {
                @Override
                public void onError(Throwable throwable) {
                    // On error only a log is written; member state and button stay as they were.
                    DensityUtil.logError(throwable);
                }

                @Override
                public void onCompleted() {
                    // The refresh hint appears only on the first completed follow while the static
                    // flag is still true.
                    if(firstRefreshTip) {
                        ToastUtil.show("下拉刷新获取关注内容");
                        firstRefreshTip = false;
                    }
                    // The model is updated too, so a later bind or click sees the new status.
                    member.setFollowStatus(1);
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.bg_followed);
                    followButton.setTextColorResource(R.color.CT_3);
                }
            });
        }

        private void unfollow(final MemberInfo member) {
            MemberFollowApi.unfollow(member.getId(), "index-follow", new MemberFollowApi.Callback() {
                @Override
                public void onError(Throwable throwable) {
                    DensityUtil.logError(throwable);
                }

                @Override
                public void onCompleted() {
                    member.setFollowStatus(0);
                    followButton.setText(FOLLOW_TEXT);
                    followButton.setBackgroundResource(R.drawable.bg_follow);
                    followButton.setTextColorResource(R.color.CT_1);
                }
            });
        }
    }
}
