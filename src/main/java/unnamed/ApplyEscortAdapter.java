/*
 * Lists a topic's member applications, each with its apply reason, and lets the viewer approve or
 * refuse each one. setData replaces the list and addData appends more entries to it. RecyclerView
 * routes binding through bindHolder to ApplyViewHolder.bind. Each row shows an approved label, a
 * refused label or the agree/deny tool bar, chosen from the bean's applyAgreed and applyDenied
 * flags. A button press sends operateMember through the shared TopicApi. On success the flag is
 * set on the bean and the row is rebound to show the outcome.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicMemberInfoBean;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.widget.MultipleLineEllipsisTextView;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.izuiyou.network.ClientErrorException;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ApplyEscortAdapter extends RecyclerView.Adapter {

    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ApplyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * One TopicApi, reused for every approve or refuse request from any row.
     */
    private TopicApi service;
    private LayoutInflater inflater;

    /**
     * Held by reference. addData appends into it, so setData must have supplied a mutable list
     * first.
     */
    private List<TopicMemberInfoBean> members;
    private final long topicId;

    public ApplyEscortAdapter(Context context, long topicId) {
        this.context = context;
        this.topicId = topicId;
        service = new TopicApi();
        inflater = LayoutInflater.from(context);

    }

    public void setData(List<TopicMemberInfoBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void addData(List<TopicMemberInfoBean> members) {
        this.members.addAll(members);
        // New items sit at the end. With 10 rows and 5 added, size becomes 15, so the inserted
        // range starts at 15 - 5 = 10 with a count of 5.
        notifyItemRangeInserted(this.members.size() - members.size(), members.size());
    }

    public ApplyViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_apply_escort, parent, false);
        return new ApplyViewHolder(itemView);
    }

    public void bindHolder(final ApplyViewHolder holder, final int position) {
        if (position < 0 && position >= members.size()) return;
        final TopicMemberInfoBean member = members.get(position);
        holder.bind(member, position);
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Not static, so each holder can use the adapter's context, topicId, service and
     * notifyItemChanged.
     */
    public class ApplyViewHolder extends RecyclerView.ViewHolder {

        WebImageView avatarView;
        TextView nameView;
        TextView agreedView;
        TextView deniedView;
        Button agreeButton;
        Button denyButton;
        MultipleLineEllipsisTextView reasonView;
        private LinearLayout toolLayout;
        private View splitLine;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (WebImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            agreedView = (TextView) itemView.findViewById(R.id.tv_agreed);
            deniedView = (TextView) itemView.findViewById(R.id.tv_denied);
            agreeButton = (Button) itemView.findViewById(R.id.btn_agree);
            denyButton = (Button) itemView.findViewById(R.id.btn_deny);
            reasonView = (MultipleLineEllipsisTextView) itemView.findViewById(R.id.tv_reason);
            // The suffix label and its colour are set once per inflated row instead of on every
            // bind.
            reasonView.setEndDesc("更多");
            reasonView.setEndDescColor(0xff3db4ff);
            toolLayout = (LinearLayout) itemView.findViewById(R.id.ll_tool);
            splitLine = itemView.findViewById(R.id.split_line);
        }

        public void bind(final TopicMemberInfoBean member, final int position) {
            // A null bean leaves the recycled row showing whatever it held before.
            if (member == null) return;
            avatarView.setWebImage(ImageUrls.avatar(member.getId(), member.avatarId));
            nameView.setText(member.nickName);
            // Falls back to a fixed placeholder when the reason is null or empty, then adds a
            // label prefix before display.
            String reason = TextUtils.isEmpty(member.getApplyReason()) ? "暂无理由" : member.getApplyReason();
            reasonView.setEllipsisText("申请理由：" + reason, null, -1L, 0xff999999, 5);
            // All three state views are hidden first because holders are recycled. Exactly one is
            // then shown, and applyAgreed wins over applyDenied.
            toolLayout.setVisibility(View.GONE);
            agreedView.setVisibility(View.GONE);
            deniedView.setVisibility(View.GONE);

            if (member.applyAgreed) {
                agreedView.setVisibility(View.VISIBLE);
            } else if (member.applyDenied) {
                deniedView.setVisibility(View.VISIBLE);
            } else {
                toolLayout.setVisibility(View.VISIBLE);
            }

            // One listener serves both buttons. The clicked view's id picks the operation, agree
            // or refuse, and the same id check on success picks which flag to set.
            View.OnClickListener viewClick = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String style = "";
                    if (view.getId() == R.id.btn_agree) {
                        style = "agree";
                    } else if (view.getId() == R.id.btn_deny) {
                        style = "refuse";
                    }
                    service.operateMember(topicId, member.getId(), style)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onSuccess((Void) o);
                                }

                                public void onSuccess(Void aVoid) {
                                    if (view.getId() == R.id.btn_agree) {
                                        member.applyAgreed = true;
                                    } else if (view.getId() == R.id.btn_deny) {
                                        member.applyDenied = true;
                                    }
                                    // Rebinds this row using the position captured at bind time,
                                    // so the tool bar is swapped for the result label.
                                    notifyItemChanged(position);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors from the server show their own message. Others show a
                                    // generic network-error toast.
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
            };
            denyButton.setOnClickListener(viewClick);
            agreeButton.setOnClickListener(viewClick);
            // Here only the avatar opens the member page, not the whole row.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberDetailActivity.open(context, member.getId());
                }
            });
        }
    }

}
