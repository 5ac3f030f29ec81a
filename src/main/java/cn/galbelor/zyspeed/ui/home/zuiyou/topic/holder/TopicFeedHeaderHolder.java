/*
 * Fills the header row above the topic feed. The title depends on whether the topics are followed,
 * a status line's text and red dot depend on status, and three avatars are filled from the first
 * members. Tapping subscribe_topic opens the subscription screen, and tapping topic opens the
 * topic square. Each bind also calls scheduleFansGuide, but the guide over the middle avatar
 * appears only once per account preferences: 1200 ms after binding, and it closes itself 3000 ms
 * after it is shown.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.home.topic.subscribe.TopicSubscribeActivity;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity.FeedMember;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.AccountManager;
import unnamed.DensityUtil;
import unnamed.DialogHost;
import unnamed.GuideDialog;
import unnamed.ImageUrls;
import unnamed.TextViewUtil;
import unnamed.FeedAdapter;
import unnamed.TopicBaseHolder;
import unnamed.TopicDataSummary;
import unnamed.WebImage;

public class TopicFeedHeaderHolder extends TopicBaseHolder {
    @BindView(R.id.avatar1)
    WebImageView avatar1;
    @BindView(R.id.avatar2)
    WebImageView avatar2;
    @BindView(R.id.avatar3)
    WebImageView avatar3;
    @BindView(R.id.feed)
    AppCompatTextView feed;
    @BindView(R.id.subscribe_topic)
    View subscribe_topic;
    @BindView(R.id.title)
    AppCompatTextView title;
    @BindView(R.id.topic)
    View topic;

    /**
     * The subscribe listener does not depend on bound data, so it is set once here. If the parent
     * context leads to no Activity, the listener is never attached.
     */
    public TopicFeedHeaderHolder(FeedAdapter topicAdapter, ViewGroup parent, int layoutId) {
        super(topicAdapter, parent, layoutId);
        Activity activity = DialogHost.findActivity(parent.getContext());
        if (activity == null) return;

        subscribe_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicSubscribeActivity.open(activity);
            }
        });
    }

    @Override
    public void bind(final TopicDataSummary topicDataSummary, final int position) {
        title.setText(topicDataSummary.followed ? "关注的话题" : "你可能感兴趣的话题");

        // A status other than 1, 2 or 3 leaves whatever text the recycled holder last showed.
        if (topicDataSummary.status == 3) {
            feed.setText("发现更多有趣的人");
        } else if (topicDataSummary.status == 2) {
            feed.setText("");
        } else if (topicDataSummary.status == 1) {
            feed.setText("你关注的人有更新了");
        }

        // The listener is set again on every bind so that it captures the current summary. A
        // followed summary opens the square with 1001, and any other opens it with 0.
        topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = DialogHost.findActivity(itemView.getContext());
                if (activity == null) return;

                TopicSquareActivity.open(activity, topicDataSummary.followed ? 1001L : 0L, "index-topic");
            }
        });

        // The left red dot appears only when status is 1. The right arrow is set on every bind.
        TextViewUtil.setDrawables(feed, topicDataSummary.status == 1 ? R.drawable.red_point : 0, 0,
                R.drawable.ic_topic_follow_arrow_right, 0);

        WebImage emptyUrl = ImageUrls.defaultAvatar();

        if (topicDataSummary.members != null) {
            // At most three members are used, and members past the third are ignored. Example:
            // with 2 members, size is 2, so u1 is member 0, u2 is member 1, and u3 keeps the
            // default avatar.
            int size = Math.min(3, topicDataSummary.members.size());
            WebImage u1 = emptyUrl;
            WebImage u2 = emptyUrl;
            WebImage u3 = emptyUrl;
            if (size > 2) {
                FeedMember f1 = topicDataSummary.members.get(2);
                u3 = ImageUrls.avatar(f1.mid, f1.avatar);
            }

            if (size > 1) {
                FeedMember f2 = topicDataSummary.members.get(1);
                u2 = ImageUrls.avatar(f2.mid, f2.avatar);
            }

            if (size > 0) {
                FeedMember f3 = topicDataSummary.members.get(0);
                u1 = ImageUrls.avatar(f3.mid, f3.avatar);
            }
            avatar1.setWebImage(u1);
            avatar2.setWebImage(u2);
            avatar3.setWebImage(u3);
        } else {
            // With no member list, all three avatars show the default.
            avatar1.setWebImage(emptyUrl);
            avatar2.setWebImage(emptyUrl);
            avatar3.setWebImage(emptyUrl);
        }
        scheduleFansGuide();
    }

    private void scheduleFansGuide() {
        SharedPreferences preferences = AccountManager.getPreferences();
        // The flag defaults to true, so the guide is scheduled only while the key is absent or
        // true.
        if (!preferences.getBoolean("s_key_fans_guide", true)) return;

        // The flag is written false before the post. If the delayed show never runs, the guide is
        // still not scheduled again.
        preferences.edit().putBoolean("s_key_fans_guide", false).apply();
        // The show is posted through avatar2 with a 1200 ms delay, and the guide is anchored to
        // that same view.
        avatar2.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFansGuide();
            }
        }, 1200);
    }

    private void showFansGuide() {
        Activity activity = DialogHost.findActivity(itemView.getContext());
        if (activity == null) return;

        // The guide image sits at a 62 dp by 40 dp offset from avatar2's center, converted by
        // DensityUtil.
        int offsetX = DensityUtil.dpToPx(62);
        int offsetY = DensityUtil.dpToPx(40);
        final GuideDialog guideDialog = new GuideDialog(activity);
        guideDialog.addStep(avatar2, R.drawable.img_fans_guide, Gravity.CENTER, offsetX, offsetY);
        guideDialog.setBackgroundColor(itemView.getResources().getColor(R.color.transparent));
        guideDialog.show();

        // Auto-dismisses after 3000 ms. The isShowing check skips the dismiss when the user has
        // already closed the guide.
        avatar2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
            }
        }, 3000);
    }
}
