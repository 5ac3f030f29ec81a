/*
 * Shows a vertical list of escort members passed in through the launching Intent, and links to a
 * help page about the team. start copies the given beans into a parcelable list extra,
 * checkArguments reads it back into escortMembers, and initData wires the RecyclerView to
 * EscortMemberAdapter, which reads that same list for both its row count and its bindings. Tapping
 * a row opens that member's detail page, and tapping the tip view opens a web page.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicMemberInfoBean;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.webview.WebRequest;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.ImageUrls;
import unnamed.UrlUtils;

public class TopicEscortListActivity extends BaseActivity {

    private RecyclerView escortList;

    /**
     * Null when the activity was started with a null or empty list, because start then leaves the
     * extra out; getItemCount treats that as zero rows.
     */
    private List<MemberInfo> escortMembers;
    private EscortMemberAdapter adapter;

    private View linkRoleView;

    /**
     * The beans are copied into an ArrayList<MemberInfo> because putParcelableArrayListExtra takes
     * an ArrayList; the extra key must match the one read in checkArguments.
     */
    public static void start(Context context, List<TopicMemberInfoBean> escorts) {
        Intent it = new Intent(context, TopicEscortListActivity.class);
        // A null or empty list adds no extra at all, so the activity still opens but shows no
        // rows.
        if (escorts != null && escorts.size() > 0) {
            ArrayList<MemberInfo> tmp = new ArrayList<>();
            tmp.addAll(escorts);

            it.putParcelableArrayListExtra("escortList", tmp);
        }
        context.startActivity(it);
    }

    @Override
    public boolean checkArguments(Bundle savedInstanceState) {
        // Yields null when start left the extra out; nothing is validated and the method returns
        // true, so the activity goes on even with no members.
        escortMembers = getIntent().getParcelableArrayListExtra("escortList");

        return true;
    }

    @Override
    public void initData() {
        escortList = (RecyclerView) findViewById(R.id.escort_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        escortList.setLayoutManager(layoutManager);
        adapter = new EscortMemberAdapter();
        escortList.setAdapter(adapter);

        linkRoleView = findViewById(R.id.tip_link_role);
        linkRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help URL goes through UrlUtils.resolve, and the web page opens only when the
                // result is non-empty; otherwise the tap does nothing.
                String role = "https://$$/help/topic_manage/intro_team";
                String rolePath = UrlUtils.resolve(role);
                if (!TextUtils.isEmpty(rolePath)) {
                    WebRequest req = WebRequest.create("护卫队", rolePath);
                    WebActivity.start(TopicEscortListActivity.this, req);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_escort_list;
    }

    /**
     * Holds the child views of layout_topic_member_item, looked up once per holder so that binding
     * a recycled row needs no further lookups.
     */
    static class EscortMemberHolder extends RecyclerView.ViewHolder {

        public EscortMemberHolder(View itemView) {
            super(itemView);

            iconImage = (ImageView) itemView.findViewById(R.id.iv_member_icon);
            avatarImage = (WebImageView) itemView.findViewById(R.id.iv_avatar_member);
            nameText = (TextView) itemView.findViewById(R.id.tv_memeber_name);
        }

        ImageView iconImage;
        WebImageView avatarImage;
        TextView nameText;
    }

    /**
     * Raw adapter whose row count and row content both come from the activity's escortMembers
     * list.
     */
    class EscortMemberAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns an EscortMemberHolder for every
            // view type.
            bindMemberItem((EscortMemberHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * viewType is ignored and every row uses the same layout, inflated with attachToRoot false
         * so that RecyclerView attaches it itself.
         */
        public EscortMemberHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(TopicEscortListActivity.this)
                    .inflate(R.layout.layout_topic_member_item, parent, false);
            EscortMemberHolder holder = new EscortMemberHolder(itemView);
            return holder;
        }

        public void bindMemberItem(EscortMemberHolder holder, int pos) {
            // Positions outside the list return early instead of throwing; during normal binding,
            // getItemCount already keeps positions in range.
            if (pos >= escortMembers.size() || pos < 0) {
                return;
            }
            final MemberInfo member = escortMembers.get(pos);
            // A null entry leaves the row's text, image and click listener as they were.
            if (member != null) {
                holder.nameText.setText(member.nickName);
                // The avatar URL is built from the member id together with avatarId, then handed
                // to the WebImageView to load.
                String url = ImageUrls.avatarUrl(member.getId(), member.avatarId).toUrl();
                holder.avatarImage.setWebImage(url);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // member is captured as final, so each row's listener opens the detail
                        // page of the member bound to that row at bind time.
                        MemberDetailActivity.start(TopicEscortListActivity.this, member.getId());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // escortMembers is null when no extra was passed; returning 0 means RecyclerView never
            // asks bindMemberItem for a row.
            if (escortMembers == null) {
                return 0;
            }
            return escortMembers.size();
        }
    }
}
