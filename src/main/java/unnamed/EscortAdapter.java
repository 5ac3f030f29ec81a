/*
 * Lists a topic's escorts and gives per-row actions for the post-check screen and dismissal.
 * setData swaps in the list. bindHolder fills a row, marks topicRole 8 with holderLogo, and wires
 * listeners for the member page, the post-check screen and the fire button. The fire button ends
 * up opening showDismissDialog. Confirming it sends operateEscort through the shared TopicApi, and
 * on the main thread the member is looked up again and removed from the list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.TopicMemberInfoBean;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicManageActivity;
import cn.galbelor.zyspeed.ui.topic.deleteList.TopicDeletePostActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.izuiyou.network.ClientErrorException;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class EscortAdapter extends RecyclerView.Adapter {

    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EscortViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Shared by all rows and edited in place on a successful removal, so the list given to setData
     * must support remove.
     */
    private List<TopicMemberInfoBean> members;
    /**
     * Viewer's role. The value 4, together with a member topicRole of 2, shows the fire button.
     */
    private int role;
    private long topicId;
    /**
     * Used by showDismissDialog. The role branch in bindHolder creates its own TopicApi instead.
     */
    private TopicApi service;
    private LayoutInflater inflater;

    public EscortAdapter(Context context, int role, long topicId) {
        this.context = context;
        this.role = role;
        this.topicId = topicId;
        inflater = LayoutInflater.from(context);
        service = new TopicApi();
    }

    /**
     * The topic's escorts, in the server's order.
     */
    public void setData(List<TopicMemberInfoBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public EscortViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_escort, parent, false);
        return new EscortViewHolder(itemView);
    }

    public void bindHolder(final EscortViewHolder holder, final int position) {
        // Skips binding before setData or for a position past the end of the list.
        if (members == null) return;
        if (position < 0 || position >= members.size()) return;
        final TopicMemberInfoBean member = members.get(position);

        holder.avatarView.setWebImage(ImageUrls.avatar(member.getId(), member.avatarId));
        holder.nameView.setText(TextFormat.sanitize(member.nickName));
        // Set on both branches because recycled holders keep their last visibility.
        if (member.topicRole == 8) {
            holder.holderLogo.setVisibility(View.VISIBLE);
        } else {
            holder.holderLogo.setVisibility(View.GONE);
        }
        holder.describeView.setText(member.getEscortDescribe());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the live position at tap time, because rows may have shifted after earlier
                // removals.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                MemberDetailActivity.open(context, members.get(adapterPosition).getId());
            }

        });

        // A role-4 viewer sees the fire button on members whose topicRole is 2.
        if (role == 4 && member.topicRole == 2) {
            holder.fireButton.setVisibility(View.VISIBLE);
            holder.fireButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TopicApi().operateMember(topicId, member.getId(), "fire")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onSuccess((Void) o);
                                }

                                public void onSuccess(Void aVoid) {
                                    // Looks the position up again when the reply arrives, since
                                    // rows may have moved while the request ran. If the row is
                                    // gone, nothing is removed.
                                    int adapterPosition = holder.getAdapterPosition();
                                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                                    members.remove(adapterPosition);
                                    notifyItemRemoved(adapterPosition);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (e instanceof ClientErrorException) {
                                        ToastUtil.show(e.getMessage());
                                    } else {
                                        ToastUtil.show("网络异常");
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                }
                            });
                }
            });
        }

        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole bean and the topic id to the post-check screen.
                TopicDeletePostActivity.open(context, member, topicId);
            }
        });

        // Set after the role branch, so this dialog-opening listener is the one fireButton keeps.
        // position is passed along, but the dialog finds the row itself.
        holder.fireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDismissDialog(member, position);
            }
        });
    }

    /**
     * Dismissal waits for confirmation. The dialog opens with its flag false, and only its
     * onResign callback sends the request.
     */
    private void showDismissDialog(final MemberInfo memberInfo, final int position) {
        new TopicManageActivity.ResignDialog(context, false, new TopicManageActivity.ResignCallback() {
            @Override
            public void onResign() {
                service.operateEscort(topicId, memberInfo.id, "fire")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                onSuccess((EmptyJson) o);
                            }

                            public void onSuccess(EmptyJson json) {
                                ToastUtil.show("辞退成功");
                                // Finds the member with indexOf instead of trusting the old
                                // position. If the member was at 2 and row 0 was removed
                                // meanwhile, index 1 is removed. A result of -1 means the member
                                // is already gone, and nothing changes.
                                int index = members.indexOf(memberInfo);
                                if (index >= 0) {
                                    members.remove(index);
                                    notifyItemRemoved(index);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof ClientErrorException) {
                                    ToastUtil.show(e.getMessage());
                                } else {
                                    ToastUtil.show("网络错误");
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
            }
        }).show();
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Reuses the admin row's view ids for avatar and name, with its own logo id.
     */
    public static class EscortViewHolder extends RecyclerView.ViewHolder {
        WebImageView avatarView;
        TextView nameView;
        TextView describeView;
        ImageView holderLogo;
        TextView fireButton;
        TextView checkButton;

        public EscortViewHolder(View itemView) {
            super(itemView);
            avatarView = (WebImageView) itemView.findViewById(R.id.avatar_admin);
            nameView = (TextView) itemView.findViewById(R.id.name_admin);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);
            holderLogo = (ImageView) itemView.findViewById(R.id.iv_level_escort_logo);
            fireButton = (TextView) itemView.findViewById(R.id.btn_fire);
            checkButton = (TextView) itemView.findViewById(R.id.btn_check);
        }
    }
}
