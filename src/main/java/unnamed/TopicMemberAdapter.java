/*
 * Backs a RecyclerView that lists a topic's members in titled sections. The sections hold masters,
 * admins, escorts, contributors and regular members, under a header showing the topic's cover,
 * name, member count and brief. Role lists and the show flags are stored first and read only when
 * rebuildItems turns everything into a flat list of ItemData entries. addMembers appends paged
 * regular members, rebuilds, and notifies the inserted range. createItemHolder picks a layout from
 * each entry's type code and looks up the views that type needs. bindItem fills those views and
 * wires clicks that open member pages, help pages or apply pages in WebActivity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicMemberInfoBean;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicCoverActivity;
import cn.galbelor.zyspeed.ui.topic.TopicEscortListActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.webview.WebRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row's view type is the integer type code of its ItemData entry, so getItemViewType,
 * createItemHolder and bindItem must agree on the same numbers.
 */
public class TopicMemberAdapter extends RecyclerView.Adapter {

    /**
     * Read by rebuildItems as MemberInfo, so each element must be a MemberInfo subtype. Only
     * entries with topicRole 4 or 2 produce rows; other roles in this list are skipped.
     */
    private List<TopicMemberInfoBean> topicMembers;

    private List<TopicMemberInfoBean> contributors;

    /**
     * After the first addMembers this is the caller's own list, and later pages are appended into
     * it with addAll.
     */
    private List<TopicMemberInfoBean> regularMembers;

    /**
     * Flat row model rebuilt from scratch on every rebuildItems call. It stays null until the
     * first addMembers, so the adapter reports zero rows until then.
     */
    private List<ItemData> items;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Also read at bind time by the escort row, so a change here shows on the next bind even
     * without a rebuild.
     */
    private List<TopicMemberInfoBean> escorts;
    private String brief;
    private long coverId;
    private String topicName;
    private String talentName;
    private int memberCount;
    private String memberUnit;
    private long topicId;

    private boolean anonymous = false;

    /**
     * Read only inside rebuildItems, so a change takes effect on the next addMembers.
     * showEscortTeam is also read when the escort row binds, to decide whether its apply button
     * stays.
     */
    boolean showBigTalkerApply = false;
    boolean showAdminApply = false;

    boolean showEscortTeam = false;

    /**
     * Header values are copied here and written into the header row when its view is created, not
     * on each bind.
     */
    public TopicMemberAdapter(Context ctx, long topicId, String topicName, long coverId, int memberCount, String unit, String brief, boolean anonymous) {
        this.mContext = ctx;
        mLayoutInflater = LayoutInflater.from(ctx);
        this.topicId = topicId;
        this.topicName = topicName;
        this.coverId = coverId;
        this.memberCount = memberCount;
        this.memberUnit = unit;
        this.brief = brief;
        this.anonymous = anonymous;
    }

    /**
     * The members in roles, shown in their sections above the members from the next rebuild on:
     * masters and admins (topicRole 4 and 2), escorts and contributors. talentName titles the
     * contributors (null: the default).
     */
    public void setRoleMembers(List<TopicMemberInfoBean> topicMembers, List<TopicMemberInfoBean> escorts,
            List<TopicMemberInfoBean> contributors, String talentName) {
        this.topicMembers = topicMembers;
        this.escorts = escorts;
        this.contributors = contributors;
        this.talentName = talentName;
    }

    public void addMembers(List<TopicMemberInfoBean> members) {

        // Size before the rebuild, used to compute the inserted range. Example: 10 rows, the last
        // being the blank footer, and a page of 3 members for an existing section gives 13 rows.
        // The insertion then starts at index 9 with a count of 3. The count also covers a
        // regular-members title the rebuild adds on the first page.
        int oldSize = items == null ? 0 : items.size();

        if (regularMembers == null) {
            regularMembers = members;
        } else {
            regularMembers.addAll(members);
        }
        rebuildItems();
        // New member rows go in just above the trailing blank row, or fill an empty list.
        this.notifyItemRangeInserted(oldSize == 0 ? 0 : oldSize - 1, items.size() - oldSize);
    }

    /**
     * Returns an EscortViewHolder for type 6 and a MemberViewHolder for every other listed type.
     * An unlisted type is reported through DebugLog and yields null.
     */
    public MemberViewHolder createItemHolder(ViewGroup parent, int viewType){
        View view = null;
        switch (viewType) {
            case 12:
                view = mLayoutInflater.inflate(R.layout.view_topic_member_header, parent, false);
                WebImageView sdvCover = (WebImageView) view.findViewById(R.id.sdvCover);
                TextView tvTopicName = (TextView) view.findViewById(R.id.tvTopicName);
                TextView tvMore = (TextView) view.findViewById(R.id.tvMore);

                TextView tvTpicBrief = (TextView) view.findViewById(R.id.tvTopicBrief);
                tvTopicName.setText(topicName);
                // The anonymous flag only adds or clears a drawable at the right end of the topic
                // name.
                if (anonymous) {
                    tvTopicName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nmtopic_anonymous, 0);
                } else {
                    tvTopicName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The cover opens TopicCoverActivity for the same coverId when clicked. The member
                // line is the count and the unit joined by a space, e.g. 120 and the unit give
                // "120 " followed by the unit.
                sdvCover.setWebImage(ImageUrls.coverUrl(coverId, true));
                sdvCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicCoverActivity.start(parent.getContext(), coverId);
                    }
                });
                tvMore.setText(memberCount + " " + memberUnit);
                tvTpicBrief.setText(brief);
                break;
            case 1:   //小话事人标题
                view = mLayoutInflater.inflate(R.layout.layout_topic_member_title, parent, false);
                ((TextView) view.findViewById(R.id.title_type_text)).setText("小话事人");
                break;
            case 3:   //成员标题
                view = mLayoutInflater.inflate(R.layout.layout_topic_member_title, parent, false);
                ((TextView) view.findViewById(R.id.title_type_text)).setText("成员");
                break;
            case 2:  //话题贡献者标题
                String roleTipText = TextUtils.isEmpty(talentName) ? "话题贡献者" : talentName;
                view = mLayoutInflater.inflate(R.layout.layout_topic_member_title, parent, false);
                ((TextView) view.findViewById(R.id.title_type_text)).setText(roleTipText);
                break;
            case 5:  //成员条目的姓名和头像
                view = mLayoutInflater.inflate(R.layout.layout_topic_member_item, parent, false);
                break;
            case 7:  //护卫队标题
                view = mLayoutInflater.inflate(R.layout.layout_topic_member_title, parent, false);
                ((TextView) view.findViewById(R.id.title_type_text)).setText("护卫队");
                break;
            case 4:   //申请成为小话事人的按钮
                view = mLayoutInflater.inflate(R.layout.layout_topic_apply_admin, parent, false);
                ((TextView) view.findViewById(R.id.btn_apply_admin)).setText("申请成为小话事人");
                break;
            case 6:  //护卫队的按钮 和 头像
                view = mLayoutInflater.inflate(R.layout.layout_escort_item, parent, false);
                // Returned directly: the escort holder finds its own views and skips the
                // type-based lookup below.
                EscortViewHolder holder = new EscortViewHolder(view);
                return holder;
            case 11:   //大话事人标题
                view = mLayoutInflater.inflate(R.layout.layout_topic_member_title, parent, false);
                ((TextView) view.findViewById(R.id.title_type_text)).setText("大话事人");
                break;
            case 14:  //申请大话事人
                view = mLayoutInflater.inflate(R.layout.layout_topic_apply_admin, parent, false);
                ((TextView) view.findViewById(R.id.btn_apply_admin)).setText("申请成为大话事人");
                break;
            case 15:
                view = mLayoutInflater.inflate(R.layout.layout_blank_item, parent, false);
                break;
            case 0:
                view = mLayoutInflater.inflate(R.layout.item_holder, parent, false);
        }
        // Only reached with a null view when viewType matched none of the cases.
        if (view != null) {
            MemberViewHolder holder = new MemberViewHolder(view, viewType);
            return holder;
        }
        DebugLog.report("viewHolder is null, with type:" + viewType);
        return null;
    }

    /**
     * Listeners are attached only to views the holder's type looked up. Views left null for a type
     * are skipped through the null checks.
     */
    public void bindItem(final MemberViewHolder holder, final int position) {

        if (holder.applyButton != null) {    //申请按钮点击功能

            holder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops here when ActionGuard.ensureLogin returns false, before any apply page
                    // is opened.
                    if (!ActionGuard.ensureLogin((FragmentActivity) mContext, "topic_member", 1000)) {
                        return;
                    }
                    String url = "";
                    String tabName = "";
                    String roleParam = "";
                    // The holder class, not its type field, selects the escort path, because
                    // EscortViewHolder uses the one-argument constructor and keeps type 0.
                    if (holder instanceof EscortViewHolder) {
                        tabName = "申请护卫队";
                        url = "https://$$/help/topic_manage/team_apply/";
                    } else {
                        url = "https://$$/help/topic_manage/manage_apply/";
                        tabName = "申请话事人";
                        // Type 14 is the master apply row and gets role owner; type 4 is the admin
                        // apply row and gets role master.
                        if (holder.type == 14) {
                            roleParam = "?role=owner";
                        } else if (holder.type == 4) {
                            roleParam = "?role=master";
                        }
                    }
                    // The topic id and role query go after the resolved base. Example: topicId 42
                    // on a type 14 row gives the resolved manage_apply address followed by
                    // "42?role=owner".
                    url = UrlUtils.resolve(url) + topicId + roleParam;
                    WebRequest request = WebRequest.create(tabName, url);
                    WebActivity.open(mContext, request);
                }
            });
        }

        if (holder.tipIcon != null) {   //tip 条目点击功能
            holder.tipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "";
                    String tabName = "";
                    if (holder.type == 1) {
                        url = "https://$$/help/topic_manage/intro_manage";
                        tabName = "小话事人";
                        url = UrlUtils.resolve(url);
                    } else if (holder.type == 11) {
                        url = "https://$$/help/topic_manage/intro_manage";
                        tabName = "大话事人";
                        url = UrlUtils.resolve(url);
                    } else if (holder.type == 7) {
                        url = "https://$$/help/topic_manage/intro_team";
                        tabName = "护卫队";
                        url = UrlUtils.resolve(url);
                    } else if (holder.type == 2) {
                        url = "https://$$/hybrid/topic/contribution/contributor";
                        tabName = "话题贡献者";
                        url = UrlUtils.resolve(url);
                    }

                    // Type 3 titles match no branch above, so url stays empty and the click does
                    // nothing; their icon is hidden below anyway.
                    if (!TextUtils.isEmpty(url)) {
                        WebRequest request = WebRequest.create(tabName, url);
                        WebActivity.open(mContext, request);
                    }
                }
            });

            // The page title comes from talentName, which may be null.
            holder.tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://$$/help/kol/describe";
                    url = UrlUtils.resolve(url);
                    if (!TextUtils.isEmpty(url)) {
                        WebRequest request = WebRequest.create(talentName, url);
                        WebActivity.open(mContext, request);
                    }
                }
            });

            // Hiding without ever restoring visibility works because a holder keeps the view type
            // it was created with. Regular-member titles lose both tip views, and contributor
            // titles lose the text.
            if (holder.type == 3) {
                holder.tipIcon.setVisibility(View.GONE);
                holder.tipText.setVisibility(View.GONE);
            } else if (holder.type == 2) {
                holder.tipText.setVisibility(View.GONE);
            }
        }


        // Row data is read from items at this position rather than from the holder, since holders
        // are reused across positions of the same type.
        if (items.get(position).type == 5) {  //成员条目的数据加载
            final MemberInfo member = items.get(position).member;

            holder.avatarView.setWebImage(ImageUrls.avatarUrl(member.getId(), member.avatarId));  //头像
            holder.nameText.setText(TextFormat.sanitize(member.nickName));  //成员昵称显示

            //成员条目点击进入他的个人页
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The member is looked up again in items at click time, using the position
                    // captured when the row was bound.
                    MemberInfo member = items.get(position).member;
                    if (member != null) {
                        MemberDetailActivity.start(mContext, member.getId());
                    }
                }
            });

            // The description line is shown only for a non-empty contributeDesc and hidden
            // otherwise, so a reused row never keeps an old description.
            if (member.contributeDesc != null && !TextUtils.isEmpty(member.contributeDesc)) {  //贡献描述显示
                holder.topicNumText.setVisibility(View.VISIBLE);
                holder.topicNumText.setText(member.contributeDesc);
            } else {
                holder.topicNumText.setVisibility(View.GONE);
            }

        } else if (items.get(position).type == 6 && escorts != null && escorts.size() > 0) {  //护卫队成员头像加载显示
            // Safe cast: type 6 holders are always created as EscortViewHolder.
            EscortViewHolder escortHolder = (EscortViewHolder) holder;
            escortHolder.showEscorts(escorts);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((MemberViewHolder) viewHolder, i);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list never reaches this point through RecyclerView, because getItemCount is
        // then zero.
        if (items == null || items.size() == 0) {
            return 0;
        } else {
            return items.get(position).type;
        }
    }

    /**
     * Fixed section order: header, masters, admins, escorts, contributors, regular members, then a
     * blank footer. The masters title and master rows are inserted at indexes 1 and 2 rather than
     * appended, so they sit directly under the header whatever was added before them.
     */
    private void rebuildItems() {

        if (items == null) {
            items = new ArrayList<>();
        }
        // Clearing the same list instance keeps addMembers' old size valid, since it was read
        // before this call.
        items.clear();

        items.add(new ItemData(12, null));   //话题标题栏头部

        boolean firstAdmin = false;  //小话事人标题只显示一次

        if (topicMembers != null && topicMembers.size() > 0) {

            boolean firstMaster = false;   //大话事人标题只显示一次

            for (MemberInfo member : topicMembers) {

                if (member.topicRole == 4) {   //大话事人
                    if (firstMaster == false) {
                        items.add(1, new ItemData(11, null)); //显示 大话事人标题
                        firstMaster = true;
                    }
                    // Each master goes in at index 2, just under the title, so masters appear in
                    // reverse list order. Example: masters A then B give header, title, B, A.
                    items.add(2, new ItemData(5, member));

                } else if (member.topicRole == 2) {
                    // The title is added before the first admin; later admins are appended after
                    // it.
                    if (firstAdmin == false) {
                        items.add(new ItemData(1, null));  //显示 小话事人标题
                        firstAdmin = true;
                    }
                    items.add(new ItemData(5, member));  //显示成员条目
                }
            }
        }

        // Both rows are inserted under the header and so land above any master rows placed
        // earlier.
        if (showBigTalkerApply) {   //申请大话事人
            items.add(1, new ItemData(11, null));  //大话事人标题
            items.add(2, new ItemData(14, null)); //申请成为大话事人的条目
        }

        if (showAdminApply) { //申请小话事人
            // firstAdmin tells whether an admin title is already present, so the apply row reuses
            // that title and none is added twice.
            if (!firstAdmin) {
                items.add(new ItemData(1, null));
            }
            items.add(new ItemData(4, null)); //申请成为小话事人条目
        }

        // The escort section appears when showEscortTeam is set, even with no escorts. Its avatar
        // list then stays hidden.
        if (showEscortTeam || (escorts != null && escorts.size() > 0)) { //护卫队
            items.add(new ItemData(7, null));  //护卫队标题
            items.add(new ItemData(6, null));  //护卫队成员头像部分
        }

        if (contributors != null && contributors.size() > 0) {  //话题贡献者
            items.add(new ItemData(2, null));  //话题贡献者标题
            for (MemberInfo contributer : contributors) {       //贡献者成员条目
                items.add(new ItemData(5, contributer));
            }
        }

        if (regularMembers != null && regularMembers.size() > 0) {      //普通成员
            items.add(new ItemData(3, null));  //普通成员标题
            for (MemberInfo regularMember : regularMembers) {          //普通成员条目
                items.add(new ItemData(5, regularMember));
            }
        }
        // Added last on every rebuild, so it is always the final row, which addMembers relies on.
        items.add(new ItemData(15, null));   //底部空白的占位item
    }

    /**
     * member is set only for type 5 rows and is null for titles, header, apply rows, the escort
     * row and the footer.
     */
    static class ItemData {
        public int type;
        public MemberInfo member;

        public ItemData(int type, MemberInfo member) {
            this.type = type;
            this.member = member;
        }
    }

    /**
     * Holds the type 6 row: five avatar slots, a count label and an apply button that the shared
     * apply handler in bindItem serves.
     */
    public class EscortViewHolder extends MemberViewHolder {
        WebImageView escortAvatar1;  //第一个护卫头像
        WebImageView escortAvatar2;  //第二个护卫头像
        WebImageView escortAvatar3;  //第三个护卫头像
        WebImageView escortAvatar4;  //第四个护卫头像
        WebImageView escortAvatar5;  //第五个护卫头像
        TextView escortSizeText;  //护卫个数显示
        LinearLayout escortListLayout;  //护卫队成员列表部分

        public EscortViewHolder(View itemView) {
            super(itemView);
            escortAvatar1 = (WebImageView) itemView.findViewById(R.id.escort_1);
            escortAvatar2 = (WebImageView) itemView.findViewById(R.id.escort_2);
            escortAvatar3 = (WebImageView) itemView.findViewById(R.id.escort_3);
            escortAvatar4 = (WebImageView) itemView.findViewById(R.id.escort_4);
            escortAvatar5 = (WebImageView) itemView.findViewById(R.id.escort_5);

            escortSizeText = (TextView) itemView.findViewById(R.id.escort_size_text);

            applyButton = (TextView) itemView.findViewById(R.id.btn_apply_escort);
            escortListLayout = (LinearLayout) itemView.findViewById(R.id.escort_list);
            // Starts hidden so an empty escort list shows only the title and the button.
            escortListLayout.setVisibility(View.GONE);
        }

        /**
         * 显示护卫队人员
         */
        public void showEscorts(final List<TopicMemberInfoBean> escorts) {
            // A null or empty list leaves the row as created, with the avatar list hidden.
            if (escorts == null || escorts.size() <= 0) {
                return;
            }
            // The checks below run in turn, so the first min(size, 5) avatar slots are filled.
            // Each filled slot opens that escort's detail page on click.
            escortListLayout.setVisibility(View.VISIBLE);
            if (escorts.size() >= 1) {
                final MemberInfo escort = escorts.get(0);
                escortAvatar1.setVisibility(View.VISIBLE);
                escortAvatar1.setWebImage(ImageUrls.avatarUrl(escort.getId(), escort.avatarId));
                escortAvatar1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MemberDetailActivity.start(mContext, escort.getId());
                    }
                });
            }
            if (escorts.size() >= 2) {
                escortAvatar2.setVisibility(View.VISIBLE);
                final MemberInfo escort = escorts.get(1);
                escortAvatar2.setWebImage(ImageUrls.avatarUrl(escort.getId(), escort.avatarId));
                escortAvatar2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MemberDetailActivity.start(mContext, escort.getId());
                    }
                });
            }
            if (escorts.size() >= 3) {
                escortAvatar3.setVisibility(View.VISIBLE);
                final MemberInfo escort = escorts.get(2);
                escortAvatar3.setWebImage(ImageUrls.avatarUrl(escort.getId(), escort.avatarId));
                escortAvatar3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MemberDetailActivity.start(mContext, escort.getId());
                    }
                });
            }
            if (escorts.size() >= 4) {
                escortAvatar4.setVisibility(View.VISIBLE);
                final MemberInfo escort = escorts.get(3);
                escortAvatar4.setWebImage(ImageUrls.avatarUrl(escort.getId(), escort.avatarId));
                escortAvatar4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MemberDetailActivity.start(mContext, escort.getId());
                    }
                });
            }
            if (escorts.size() >= 5) {
                escortAvatar5.setVisibility(View.VISIBLE);
                final MemberInfo escort = escorts.get(4);
                escortAvatar5.setWebImage(ImageUrls.avatarUrl(escort.getId(), escort.avatarId));
                // With more than five escorts, the fifth slot is tinted, the label shows the total
                // and a plus, and a click opens TopicEscortListActivity with the full list.
                // Example: 8 escorts show "8+".
                if (escorts.size() > 5) {
                    escortSizeText.setText(escorts.size() + "+");
                    escortAvatar5.setColorFilter(Color.parseColor("#4c000000"));
                    escortAvatar5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicEscortListActivity.start(itemView.getContext(), escorts);
                        }
                    });
                } else {
                    escortAvatar5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MemberDetailActivity.start(mContext, escort.getId());
                        }
                    });
                }
            }
            // The apply button is removed unless the escort team flag is set. Rows bound while the
            // flag is set keep the button.
            if (showEscortTeam == false && applyButton != null) {
                applyButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fields left null for a given type tell bindItem which parts of the row to fill and wire.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        WebImageView avatarView;
        TextView nameText;
        ImageView memberIcon;
        TextView topicNumText;  //成员的贡献描述UI
        TextView applyButton;  //申请大小话事人和护卫队成员的按钮UI
        ImageView tipIcon;   //申请帮助的tip 图标
        View tipText;    //标题右边的帮助文字
        int type;   //创建view的一些类型区分

        /**
         * Used by EscortViewHolder, which finds its own views; type stays at its default of 0.
         */
        public MemberViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The type chooses which view ids are looked up. Types 14 and 4 both map the same button
         * id, because both inflate layout_topic_apply_admin.
         */
        public MemberViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            if (type == 0) {
                avatarView = (WebImageView) itemView.findViewById(R.id.iv_avatar_member);
                nameText = (TextView) itemView.findViewById(R.id.tv_memeber_name);
            } else if (type == 14) {
                applyButton = (TextView) itemView.findViewById(R.id.btn_apply_admin);
            } else if (type == 4) {
                applyButton = (TextView) itemView.findViewById(R.id.btn_apply_admin);
            } else if (type == 5) {
                avatarView = (WebImageView) itemView.findViewById(R.id.iv_avatar_member);
                nameText = (TextView) itemView.findViewById(R.id.tv_memeber_name);
                memberIcon = (ImageView) itemView.findViewById(R.id.iv_member_icon);
                topicNumText = (TextView) itemView.findViewById(R.id.tv_topic_num);
            } else if (type == 1 || type == 2 || type == 3 || type == 7 || type == 11) {
                tipIcon = (ImageView) itemView.findViewById(R.id.tip_link_role);
                tipText = itemView.findViewById(R.id.tip_link_role_text);
            }
        }
    }
}
