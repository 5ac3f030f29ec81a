/*
 * Shows a topic's managers as RecyclerView rows and lets a viewer whose role is 4 act on them.
 * setData swaps in the list and redraws. RecyclerView then calls onCreateViewHolder and
 * onBindViewHolder, which forward to createHolder and bindHolder. bindHolder fills a row and wires
 * listeners that open the member page, the post-check screen, a hybrid web page or the resign
 * dialog. Confirming the dialog sends a TopicApi request whose result, observed on the main
 * thread, either removes the row or shows a toast.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.TopicMemberInfoBean;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicManageActivity;
import cn.galbelor.zyspeed.ui.topic.deleteList.TopicDeletePostActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.network.ClientErrorException;
import com.izuiyou.webview.WebRequest;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AdminAdapter extends RecyclerView.Adapter {

    private final Context context;
    private long topicId;
    /**
     * Role of the viewing user. Only the value 4 unlocks the fire, check and task buttons in
     * bindHolder.
     */
    private int role;
    /**
     * Shared by every row and edited in place when a fire succeeds, so the list passed to setData
     * must support remove.
     */
    List<TopicMemberInfoBean> members;
    private LayoutInflater inflater;
    /**
     * While false, the task button is hidden on every row that shows actions.
     */
    private boolean showCheckTask;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the holder factory here, so every holder this
        // adapter gets is an AdminViewHolder.
        bindHolder((AdminViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdminAdapter(Context context, int role, long topicId) {
        this.context = context;
        this.role = role;
        this.topicId = topicId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The topic's masters and admins, in the server's order.
     */
    public void setData(List<TopicMemberInfoBean> members) {
        // The caller's list is stored as given, not copied, so later removals after a fire also
        // change the caller's list.
        this.members = members;
        notifyDataSetChanged();
    }

    public AdminViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = inflater.inflate(R.layout.item_admin, parent, false);
        return new AdminViewHolder(itemView);
    }

    public void bindHolder(final AdminViewHolder holder, final int position) {
        DebugLog.log("position:" + position);
        // Guards a bind that comes before setData or after the list has shrunk. The row is then
        // left as it was.
        if (members == null) return;
        if (position < 0 || position >= members.size()) return;
        final TopicMemberInfoBean member = members.get(position);
        holder.avatarView.setWebImage(ImageUrls.avatar(member.getId(), member.avatarId));
        holder.nameView.setText(TextFormat.sanitize(member.nickName));
        // topicRole 4 gets holderLogo and any other value gets adminLogo. Both visibilities are
        // set each time because holders are recycled.
        if (member.topicRole == 4) {
            holder.holderLogo.setVisibility(View.VISIBLE);
            holder.adminLogo.setVisibility(View.GONE);
        } else {
            holder.adminLogo.setVisibility(View.VISIBLE);
            holder.holderLogo.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live position at tap time rather than the bound one, since earlier
                // rows may have been removed. NO_POSITION means the row is leaving or not laid
                // out.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                MemberDetailActivity.open(context, members.get(adapterPosition).getId());
            }

        });

        // Actions appear only for a role-4 viewer on members whose topicRole is 2 or more.
        if (role == 4 && member.topicRole >= 2) {
            holder.fireButton.setVisibility(View.VISIBLE);

            // topicRole 2 gets the dismiss label at 48dp. Any other value of 2 or more gets the
            // longer resign label, widened to 69dp so it fits.
            if (member.topicRole == 2) {
                holder.fireButton.setText("辞退");
                holder.fireButton.setWidth(DensityUtil.dpToPx(48.0F));
                holder.describeView.setText(member.getEscortDescribe());
            } else{
                holder.fireButton.setText("申请辞职");
                holder.fireButton.setWidth(DensityUtil.dpToPx(69.0F));
                holder.describeView.setText(member.getEscortDescribe());
            }

            holder.checkButton.setVisibility(View.VISIBLE);
            holder.describeView.setVisibility(View.VISIBLE);
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDeletePostActivity.open(context, member, topicId);
                }
            });

            if (showCheckTask) {
                holder.checkTaskButton.setVisibility(View.VISIBLE);
                holder.checkTaskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resolves the template, then swaps the literal segments topicId and mId
                        // for numbers. With topicId 12 and member id 34, topic/topicId/manager/mId
                        // becomes topic/12/manager/34, provided resolve keeps those segments.
                        String url = UrlUtils.resolve("https://$$/hybrid/topic/topicId/manager/mId/examine");
                        url = url.replace("topicId", "" + topicId);
                        url = url.replace("mId", "" + member.getId());
                        if (!TextUtils.isEmpty(url)) {
                            WebActivity.open(context, WebRequest.create("", url));
                        }
                    }
                });
            } else {
                holder.checkTaskButton.setVisibility(View.GONE);
            }

            holder.fireButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only topicRole 2 or 4 opens the dialog, since showResignDialog handles just
                    // those two. For other roles the button shows, but a tap does nothing.
                    if (member.topicRole == 2 || member.topicRole == 4) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) return;
                        showResignDialog(member.topicRole, member.id, adapterPosition);
                    }
                }
            });
        } else {
            holder.fireButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the resign dialog, flagged by whether the target's topicRole is 4, and sends a request
     * only when it is confirmed. topicRole 2 fires that member and removes the row at position.
     * topicRole 4 asks to retire from the topic and only toasts that review is pending, leaving
     * the list unchanged. Results are observed on the main thread because the success path edits
     * members and notifies the adapter.
     */
    private void showResignDialog(final int topicRole, final long memberId, final int position) {
        new TopicManageActivity.ResignDialog(context, topicRole == 4, new TopicManageActivity.ResignCallback() {
            @Override
            public void onResign() {
                TopicApi api = new TopicApi();
                if (2 == topicRole) {
                    api.operateMember(topicId, memberId, "fire")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    // The raw Subscriber receives Object, so onNext casts it to
                                    // the type the request emits and passes it to onSuccess.
                                    onSuccess((Void) o);
                                }

                                public void onSuccess(Void aVoid) {
                                    // position was taken when the fire button was tapped. The list
                                    // and the adapter are updated together so RecyclerView can
                                    // animate the removal.
                                    members.remove(position);
                                    notifyItemRemoved(position);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A ClientErrorException carries a message that is shown as
                                    // is. Any other failure shows a generic network-error toast.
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
                } else if (4 == topicRole) {
                    api.operateSelf(topicId, "retire")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onSuccess((EmptyJson) o);
                                }

                                public void onSuccess(EmptyJson json) {
                                    ToastUtil.show("已申请成功，正在等待审核");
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

            }
        }).show();
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData supplies a list.
        if (members != null) {
            return members.size();
        }
        return 0;
    }

    /**
     * Looks up the row's child views once per inflated item_admin layout, so bindHolder can reuse
     * them without repeated findViewById.
     */
    public static class AdminViewHolder extends RecyclerView.ViewHolder {
        WebImageView avatarView;
        TextView nameView;
        TextView describeView;
        ImageView holderLogo;
        ImageView adminLogo;
        TextView fireButton;
        TextView checkButton;
        TextView checkTaskButton;

        public AdminViewHolder(View itemView) {
            super(itemView);
            avatarView = (WebImageView) itemView.findViewById(R.id.avatar_admin);
            nameView = (TextView) itemView.findViewById(R.id.name_admin);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);
            holderLogo = (ImageView) itemView.findViewById(R.id.iv_level_holder_logo);
            adminLogo = (ImageView) itemView.findViewById(R.id.iv_level_admin_logo);
            fireButton = (TextView) itemView.findViewById(R.id.btn_fire);
            checkButton = (TextView) itemView.findViewById(R.id.btn_check);
            checkTaskButton = (TextView) itemView.findViewById(R.id.btn_check_task);
        }
    }
}
