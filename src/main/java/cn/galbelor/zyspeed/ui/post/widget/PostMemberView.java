/*
 * Renders a post's header row (avatar, nickname, creation time, hot and official markers, an
 * optional description and topic line, and a set of action buttons) and forwards taps to a single
 * MemberViewListener. Every constructor inflates the layout and wires the fixed listeners once.
 * Callers then fill the view through one of the setData variants, all of which end in setFullData.
 * setFullData binds the description, then the member fields, then resets the buttons and shows
 * those named in the ViewType varargs. Every listener callback checks the listener field first, so
 * clicks made before setOnMemberViewClickListener do nothing.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.AccountManager;
import unnamed.DensityUtil;
import unnamed.ImageUrls;
import unnamed.PostViewFactory;
import unnamed.TimeFormatter;

/**
 * 帖子头部视图
 *  1. 头像+昵称
 *  2. 创建时间
 *  3. 官方标识
 *  4. 关注、取消关注、更多
 *
 */
public class PostMemberView extends RelativeLayout implements View.OnLongClickListener {

    /**
     * 定义Button ViewType
     */
    public enum ViewType {
        /**
         * Each constant selects one header button in bindButtons and is passed back unchanged
         * through onViewTypeAction when that button is clicked; FOLLOW and CANCEL_FOLLOW both
         * drive the same icon.
         */
        MORE,
        DELETE,
        FOLLOW,
        CANCEL_FOLLOW,
        CANCEL_FAVOR,
        UNSUITED_TOPIC,  //标记不适宜讨论
    }

    private WebImageView avatarImage;
    private TextView nameText, createTimeText, descriptionText, rightInfoText;
    private ImageView followIcon;
    private View cancelFavorIcon, officialIcon, meIcon, deleteIcon, unsuitedTopicIcon;
    private View moreIcon;
    private View hotIcon;
    private View followTopicLayout;
    private TextView followTopicText;

    /**
     * Single receiver for all header events; it may be null, in which case root, avatar,
     * description and button clicks do nothing and long clicks return false.
     */
    private MemberViewListener listener;

    public PostMemberView(Context context) {
        super(context);
        init(null);
    }

    public PostMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PostMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when no listener is set leaves the long press unhandled instead of
        // consuming it.
        if(listener == null) return false;

        listener.onMemberLongClick();
        return true;
    }

    private void init(AttributeSet attrs) {
        // Turning off clipping on this view and, once attached, on its parent lets child icons
        // draw outside the header bounds; the parent is read in a posted Runnable because it is
        // not yet set while the constructor runs.
        setClipChildren(false);
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).setClipChildren(false);
                }
            }
        });

        // Inflates into this view itself, so the ids looked up in bindViews are children of this
        // RelativeLayout; bindViews must run after this line or every lookup returns null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_member_view, this);

        // 绑定控件
        bindViews();

        // 设置监听
        setListeners();
    }

    private void bindViews() {
        avatarImage = (WebImageView) findViewById(R.id.post_head_avatar_img);
        nameText = (TextView) findViewById(R.id.post_head_name);
        createTimeText = (TextView) findViewById(R.id.post_head_ct);
        descriptionText = (TextView) findViewById(R.id.post_head_description);
        rightInfoText = (TextView) findViewById(R.id.post_head_right_info);
        followIcon = (ImageView) findViewById(R.id.ivFollow);  //默认显示逻辑交由上层
        cancelFavorIcon = findViewById(R.id.post_head_cancel_favor); //默认显示逻辑交由上层
        officialIcon = findViewById(R.id.post_head_icon_official);
        meIcon = findViewById(R.id.post_head_icon_me);
        deleteIcon = findViewById(R.id.post_head_icon_delete); //默认显示逻辑交由上层
        unsuitedTopicIcon = findViewById(R.id.post_head_icon_unsuited_topic); //默认显示逻辑交由上层
        moreIcon = findViewById(R.id.post_head_icon_more);  //默认显示逻辑交由上层
        hotIcon = findViewById(R.id.post_head_icon_hot);  //默认显示逻辑交由上层
        followTopicLayout = findViewById(R.id.fl_follow_topic);
        followTopicText = (TextView) findViewById(R.id.tv_follow_topic);
    }

    private void setListeners() {
        // Name and avatar share one listener, so both report onAvatarClick; the root view reports
        // onRootClick separately.
        OnClickListener memberClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null)
                    return;
                listener.onAvatarClick();
            }
        };
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                listener.onRootClick();
            }
        });
        nameText.setOnClickListener(memberClickListener);
        avatarImage.setOnClickListener(memberClickListener);
        // Long presses on the name, avatar, official badge and root all go to onLongClick above,
        // which reports onMemberLongClick.
        nameText.setOnLongClickListener(this);
        avatarImage.setOnLongClickListener(this);

        officialIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DensityUtil.showOfficialInfo(getContext());
            }
        });
        officialIcon.setOnLongClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Shows the right-hand info text; nothing in this class hides it again, so it stays visible
     * across later setData calls.
     */
    public void setHeadNickRightInfoText(String rightInfoStr) {
        rightInfoText.setVisibility(VISIBLE);
        rightInfoText.setText(rightInfoStr);
    }

    /**
     * Replaces the follow icon's drawable; FOLLOW and CANCEL_FOLLOW only switch its selected
     * state, so any difference between the two looks must come from this drawable.
     */
    public void setCustomFollowSelectorResId(int drawable) {
        if (followIcon != null) {
            followIcon.setImageResource(drawable);
        }
    }

    /**
     * A null description hides the text and clears its click listener; any non-null string,
     * including an empty one, shows the view and routes taps to onDescriptionClick.
     */
    private void setDescriptionValue(String description) {
        if (description != null) {
            descriptionText.setVisibility(VISIBLE);
            descriptionText.setText(description);
            descriptionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDescriptionClick();
                    }
                }
            });
        } else {
            descriptionText.setOnClickListener(null);
            descriptionText.setVisibility(View.GONE);
        }
    }

    public void setData(MemberInfo member, long createTime, boolean isHot, ViewType... viewTypes) {
        // Passes an empty topic and a null description, so both the topic line and the description
        // are hidden.
        setDataWithTopicAndDesc(member, "", createTime, isHot, null, viewTypes);
    }

    public void setDataWithTopic(MemberInfo member, long createTime, boolean isHot, String topic, ViewType... viewTypes) {
        // The topic argument is passed into setDataWithSelf's desc parameter, so it appears in the
        // description text, while the follow-topic layout stays hidden because setDataWithSelf
        // passes an empty topic.
        setDataWithSelf(member, createTime, isHot, false, topic, viewTypes);
    }

    public void setDataWithTopicAndDesc(MemberInfo member, String topic, long createTime, boolean isHot, String desc, ViewType... viewTypes) {
        // isSelf is fixed to false here, so the me badge keeps whatever visibility it already had.
        setFullData(member, topic, createTime, isHot, false, desc, viewTypes);
    }

    public void setDataWithSelf(MemberInfo member, long createTime, boolean isHot, boolean isSelf, String desc, ViewType... viewTypes) {
        // An empty topic hides the follow-topic layout; isSelf decides whether the me badge is
        // recalculated.
        setFullData(member, "", createTime, isHot, isSelf, desc, viewTypes);
    }

    public void setFullData(MemberInfo member, String topic, long createTime, boolean isHot, boolean isSelf, String desc, ViewType... viewTypes) {
        // The description is bound first and the topic last; member must be non-null here because
        // its id is read for the follow check, even though bindMemberInfo tolerates null.
        setDescriptionValue(desc);
        bindMemberInfo(member, createTime, isHot, isSelf);
        setButtons(PostViewFactory.isFollowing(member.getId()), viewTypes);
        // TextUtils.isEmpty treats both null and "" as no topic and hides the layout; the text is
        // still set, so the view always holds the current value.
        followTopicLayout.setVisibility(TextUtils.isEmpty(topic) ? GONE : VISIBLE);
        followTopicText.setText(topic);
    }

    private void bindMemberInfo(MemberInfo member, long createTime, boolean isHot, boolean isSelf) {
        // createTime is in seconds and is scaled to milliseconds for TimeFormatter (for example,
        // 90 becomes 90000); a value of 0 means no time and hides the field.
        createTimeText.setText(createTime == 0 ? "" : TimeFormatter.formatTime(createTime * 1000));
        createTimeText.setVisibility(createTime == 0 ? GONE : VISIBLE);
        hotIcon.setVisibility(isHot ? VISIBLE : GONE);
        // The time and hot marker are applied even when member is null; the avatar, name and
        // badges then keep whatever they showed before.
        if (member == null) return;

        avatarImage.setWebImage(ImageUrls.memberAvatar(member.getId(), member.avatarId));

        nameText.setText(member.nickName);

        officialIcon.setVisibility(member.official == 1 ? VISIBLE : GONE);

        if (isSelf) {
            long selfMemberId = AccountManager.getInstance().getMemberId();
            // The me badge is visible only when the logged-in member id equals this member's id;
            // when isSelf is false this block is skipped and the badge keeps its previous
            // visibility.
            meIcon.setVisibility(selfMemberId != member.id ? GONE : VISIBLE);
        }
    }

    public void setButtons(boolean isFollowing, ViewType... viewTypes) {
        // Hide buttons first
        cancelFavorIcon.setVisibility(GONE);
        followIcon.setVisibility(GONE);
        deleteIcon.setVisibility(GONE);
        moreIcon.setVisibility(GONE);
        unsuitedTopicIcon.setVisibility(GONE);
        // Null or empty varargs leave every action button hidden; the hot marker is not among the
        // buttons reset above.
        if (viewTypes == null || viewTypes.length == 0) {
            return;
        }

        // Bind actions
        bindButtons(viewTypes);
    }

    private void bindButtons(ViewType... viewTypes) {
        // Types are applied in array order. Null entries are skipped and duplicates just rebind
        // the same button. Because FOLLOW and CANCEL_FOLLOW both drive followIcon, whichever
        // appears later decides its selected state.
        for (ViewType viewType : viewTypes) {
            if (viewType == null) continue;

            switch (viewType) {
                case FOLLOW:
                    followIcon.setVisibility(VISIBLE);
                    // The unselected state marks the icon as a follow action; CANCEL_FOLLOW below
                    // sets it selected.
                    followIcon.setSelected(false);
                    followIcon.setOnLongClickListener(this);
                    followIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(ViewType.FOLLOW);
                        }
                    });
                    break;

                case CANCEL_FAVOR:
                    cancelFavorIcon.setVisibility(VISIBLE);
                    cancelFavorIcon.setOnLongClickListener(this);
                    cancelFavorIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(ViewType.CANCEL_FAVOR);
                        }
                    });
                    break;

                case DELETE:
                    deleteIcon.setVisibility(VISIBLE);
                    deleteIcon.setOnLongClickListener(this);
                    deleteIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(ViewType.DELETE);
                        }
                    });
                    break;

                case MORE:
                    moreIcon.setVisibility(VISIBLE);
                    moreIcon.setOnLongClickListener(this);
                    moreIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(ViewType.MORE);
                        }
                    });
                    break;
                case CANCEL_FOLLOW:
                    followIcon.setVisibility(VISIBLE);
                    followIcon.setSelected(true);
                    followIcon.setOnLongClickListener(this);
                    followIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(ViewType.CANCEL_FOLLOW);
                        }
                    });
                    break;

                //添加标记不适宜讨论按钮事件
                case UNSUITED_TOPIC:
                    unsuitedTopicIcon.setVisibility(VISIBLE);
                    unsuitedTopicIcon.setOnLongClickListener(this);
                    unsuitedTopicIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(ViewType.UNSUITED_TOPIC);
                        }
                    });

            }
        }
    }

    /**
     * Forwards the clicked type to onViewTypeAction unchanged; the switch covers every ViewType
     * constant, and a missing listener makes the click a no-op.
     */
    private void onButtonClick(ViewType viewType) {
        if (listener == null) return;

        switch (viewType) {
            case FOLLOW:
                listener.onViewTypeAction(ViewType.FOLLOW);
                break;

            case CANCEL_FAVOR:
                listener.onViewTypeAction(ViewType.CANCEL_FAVOR);
                break;

            case DELETE:
                listener.onViewTypeAction(ViewType.DELETE);
                break;

            case MORE:
                listener.onViewTypeAction(ViewType.MORE);
                break;

            case CANCEL_FOLLOW:
                listener.onViewTypeAction(ViewType.CANCEL_FOLLOW);
                break;

            //添加标记不适宜讨论点击事件
            case UNSUITED_TOPIC:
                listener.onViewTypeAction(ViewType.UNSUITED_TOPIC);
                break;
        }
    }

    /**
     * Replaces any previous listener; passing null turns off all forwarded events.
     */
    public void setOnMemberViewClickListener(MemberViewListener listener) {
        this.listener = listener;
    }

    public interface MemberViewListener {
        void onAvatarClick();

        void onMemberLongClick();

        void onRootClick();

        void onViewTypeAction(ViewType viewType);

        void onDescriptionClick();
    }

    /**
     * Changes the visibility chosen by bindMemberInfo only until the next setData call, which sets
     * it again from createTime.
     */
    public void setCreateTimeVisible(boolean visible) {
        if (createTimeText != null) {
            createTimeText.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
