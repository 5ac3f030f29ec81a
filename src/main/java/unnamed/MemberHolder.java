/*
 * Search-result row for one member. bind casts the item and fills the avatar, the name with a
 * gender icon, the official badge and the signature. It then sets the row tap to open the member's
 * detail screen and record the member in search history.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

public class MemberHolder extends BaseViewHolder2 {
    private WebImageView avatar;
    private TextView nameView;
    private TextView idView;
    private TextView briefView;
    private ImageView officialIcon;

    @Override
    public void bind(Object o) {
        // The cast requires a MemberInfo or null; null leaves the row's views as they were.
        bindMember((MemberInfo) o);
    }

    public MemberHolder(View itemView) {
        super(itemView);
        avatar = (WebImageView) itemView.findViewById(R.id.cover_pv);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        idView = (TextView) itemView.findViewById(R.id.label_zuiyou_id);
        briefView = (TextView) itemView.findViewById(R.id.tvBrief);
        officialIcon = (ImageView) itemView.findViewById(R.id.iv_official_search);
    }

    public void bindMember(final MemberInfo member) {

        if (member == null) {
            return;
        }

        // The avatar URL is built from both the member id and avatarId.
        avatar.setWebImage(ImageUrls.avatar(member.getId(), member.avatarId));

        idView.setVisibility(View.GONE);

        nameView.setText(member.nickName);

        // Gender 2 gets the girl icon at the end of the name; any other value, including 0, gets
        // the boy icon.
        TextViewUtil.setCompoundDrawables(nameView, 0, 0, member.gender == 2 ? R.drawable.personal_girls_s : R.drawable.personal_boy_s, 0);

        officialIcon.setVisibility(member.official == 1 ? View.VISIBLE : View.GONE);

        officialIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DensityUtil.showOfficialInfo(DialogHost.getActivity(itemView.getContext()));
            }
        });

        // Both branches set visibility because recycled rows may still show a previous member's
        // state; an empty or null signature hides the line.
        if (TextUtils.isEmpty(member.userSign)) {
            briefView.setVisibility(View.GONE);
        } else {
            briefView.setVisibility(View.VISIBLE);
            briefView.setText(member.userSign);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberDetailActivity.open(DialogHost.getActivity(itemView.getContext()), member.getId(), "search");

                // The member is added to search history only on tap, not when the row is shown.
                SearchHistoryManager.getInstance().addMember(member);
            }
        });
    }

    public void onDetach() {

    }
}
