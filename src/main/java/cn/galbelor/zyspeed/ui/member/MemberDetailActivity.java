/*
 * Member profile screen. open() and start() put the member id and a source tag in the intent.
 * initData reads the id, builds a two-page pager of the member's comments and topics, wires the
 * fans and follows labels to their list screens, and then loads the profile. The loaded MemberInfo
 * is kept in member, which both the header and the list titles read, so until it arrives the
 * titles fall back to "TA".
 */
package cn.galbelor.zyspeed.ui.member;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.list.UserBeFollowedActivity;
import cn.galbelor.zyspeed.ui.member.list.UserFollowActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.CommentApi;
import unnamed.ErrorToaster;
import unnamed.ImageUrls;
import unnamed.StringUtil;
import unnamed.UserReviewFragment;
import unnamed.UserTopicFragment;

/**
 * A member's profile page: a header with the avatar, the name and the counts of those the member
 * follows and who follow the member (each opens its list), over a comment tab and a topic tab.
 */
public class MemberDetailActivity extends BaseActivity {

    /**
     * 0 when the intent carries no "mid".
     */
    private long memberId;
    /**
     * Null until the detail request answers; listTitle checks for that.
     */
    private MemberInfo member;

    public static void open(Context context, long memberId, String from) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        intent.putExtra("mid", memberId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void open(Context context, long memberId) {
        // Callers that give no source tag get "other".
        open(context, memberId, "other");
    }

    public static void start(Context context, long memberId) {
        // Behaves exactly like open(context, memberId).
        open(context, memberId, "other");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_detail;
    }

    @Override
    protected void initData() {
        memberId = getIntent().getLongExtra("mid", 0);
        ViewPager pager = (ViewPager) findViewById(R.id.member_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages are chosen by position: 0 is the comment list and any other position is
                // the topic list. FragmentPagerAdapter calls this only when it has no fragment for
                // that position yet.
                return position == 0 ? UserReviewFragment.newInstance(memberId) : UserTopicFragment.newInstance(memberId);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles are "评论" (comments) and "话题" (topics), in the same order as getItem.
                return position == 0 ? "评论" : "话题";
            }
        });
        ((TabLayout) findViewById(R.id.member_tabs)).setupWithViewPager(pager);

        // This is decided once, against the signed-in user's id. On one's own profile the lists
        // are titled "我的粉丝" and "我的关注" (my fans, my follows).
        final boolean self = AccountManager.getInstance().getUserId() == memberId;
        findViewById(R.id.member_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For another member the title is built when the label is clicked, so it uses the
                // nickname if the profile has loaded by then.
                UserBeFollowedActivity.start(MemberDetailActivity.this, self ? "我的粉丝" : listTitle("的粉丝"), memberId);
            }
        });
        findViewById(R.id.member_follows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFollowActivity.start(MemberDetailActivity.this, self ? "我的关注" : listTitle("的关注"), memberId, null);
            }
        });
        loadMember();
    }

    private String listTitle(String suffix) {
        // For example, nickname "abc" with "的关注" gives "abc的关注"; before the profile loads it gives
        // "TA的关注".
        return (member == null ? "TA" : StringUtil.safe(member.nickName)) + suffix;
    }

    private void loadMember() {
        JSONObject body = CommentApi.body("mid", memberId);
        ApiClient.create(MemberService.class).getMemberDetail(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorToaster.showError(MemberDetailActivity.this, e);
                    }

                    @Override
                    public void onNext(MemberInfo info) {
                        // An answer that arrives while the screen is closing is dropped, so no
                        // views are touched on a finished activity.
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        // member is set before showMember because showMember and later list titles
                        // both read it.
                        member = info;
                        showMember();
                    }
                });
    }

    private void showMember() {
        ((WebImageView) findViewById(R.id.member_avatar)).setWebImage(ImageUrls.avatar(member.getId(), member.avatarId));
        ((TextView) findViewById(R.id.member_name)).setText(StringUtil.safe(member.nickName));
        ((TextView) findViewById(R.id.member_follows)).setText("关注 " + member.followCount);
        ((TextView) findViewById(R.id.member_fans)).setText("粉丝 " + member.fansCount);
        // The title is set only when the base activity provides a nav bar.
        if (navBar != null) {
            navBar.setTitle(member.nickName);
        }
    }
}
