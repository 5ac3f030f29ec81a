/*
 * Shows a comment author's avatar, formatted name, optional time and owner or "me" badges. Tapping
 * the avatar or info area opens that member's detail page. bindMember stores the member that
 * onClick later reads, so it must be called before either view is tapped. A member with a non-zero
 * xid gets a toast instead of navigation.
 */
package cn.galbelor.zyspeed.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.AccountManager;
import unnamed.AvatarUrlHelper;
import unnamed.CommentMemberData;
import unnamed.TextFormatter;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;

public class CommentTopMemberView extends RelativeLayout implements View.OnClickListener {

    protected Context context;
    protected TextView nameView;
    protected TextView timeView;
    protected LinearLayout infoLayout;
    protected WebImageView pvAvatar;
    private CommentMemberData member;
    private ImageView ownerFlagView;
    private View meFlagView;

    public CommentTopMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    protected void initView() {
        LayoutInflater.from(context).inflate(R.layout.comment_top_member_view_layout, this);
        getViews();
        pvAvatar.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
    }

    protected void getViews() {
        infoLayout = (LinearLayout) findViewById(R.id.llMsg);
        pvAvatar = (WebImageView) findViewById(R.id.pvAvatar);
        nameView = (TextView) findViewById(R.id.tvName);
        timeView = (TextView) findViewById(R.id.tvTime);
        ownerFlagView = (ImageView) findViewById(R.id.ivOwnerFlag);
        meFlagView = findViewById(R.id.ivMe);
    }

    public void bindMember(CommentMemberData member, long time, boolean isOwner) {
        clear();
        this.member = member;
        // The avatar URL is built from the member id and avatar id.
        pvAvatar.setWebImage(AvatarUrlHelper.getAvatarUrl(member.memberId, member.getAvatarId()));
        nameView.setText(TextFormatter.formatName(member.name));
        if (isOwner) {
            ownerFlagView.setVisibility(VISIBLE);
        } else {
            ownerFlagView.setVisibility(View.GONE);
        }
        // time is multiplied by 1000 before formatting, so 60 becomes 60000. A zero time hides the
        // time view.
        if (0 != time) {
            timeView.setText(TimeFormatter.format(time * 1000L));
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        // Only members with a non-zero xid are checked here. If such a member is the current user,
        // the "me" flag shows and the owner flag is hidden even when isOwner is true. With xid 0,
        // the "me" flag keeps its earlier visibility.
        if (member.xid != 0) {
            if (AccountManager.getInstance().getUserId() == member.memberId) {
                meFlagView.setVisibility(VISIBLE);
                ownerFlagView.setVisibility(GONE);
            } else {
                meFlagView.setVisibility(GONE);
            }
        }
    }

    public void clear() {
        // Drops only the stored member; the views keep what was shown.
        member = null;
    }

    protected void setTitleColor(boolean themeNight) {
    }

    private CustomClickAction customClickAction;

    private OnClickListener innerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (customClickAction != null) {
                customClickAction.onCustomClick();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // A non-zero xid stops navigation and shows a toast instead.
        if (member.xid != 0) {
            ToastUtil.show("匿名世界不能查看别人的主页哦");
            return;
        }
        // Opens the member detail page with "postdetail" as the source tag.
        MemberDetailActivity.open(context, member.memberId, "postdetail");
    }

    public void setCustomClickListener(CustomClickAction action) {
        customClickAction = action;
    }

    public interface CustomClickAction {

        public void onCustomClick();
    }


}
