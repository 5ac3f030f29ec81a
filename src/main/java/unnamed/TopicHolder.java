/*
 * Search-result row for one topic: its cover, its name with an anonymous icon, a rank marker and a
 * follower line. Tapping opens the topic detail screen with source "search" and then records the
 * topic in search history.
 */
package unnamed;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

public class TopicHolder extends BaseViewHolder2 {
    private WebImageView cover;
    private AppCompatTextView title;
    private View rankView;
    private AppCompatTextView followerView;

    @Override
    public void bind(Object o) {
        setData((TopicInfoBean) o);
    }

    public TopicHolder(View itemView) {
        super(itemView);
        cover = (WebImageView) itemView.findViewById(R.id.cover);
        title = (AppCompatTextView) itemView.findViewById(R.id.title);
        rankView = itemView.findViewById(R.id.rank);
        followerView = (AppCompatTextView) itemView.findViewById(R.id.follower);
    }

    public void setData(final TopicInfoBean topic) {

        if (topic == null) {
            return;
        }

        cover.setWebImage(ImageUrls.image(topic._topicCoverID, false));
        title.setText(topic.topicName);

        // Both branches set drawables because rows are recycled; anonymous must equal exactly 1
        // for the icon.
        if (topic.anonymous == 1) {
            TextViewUtil.setCompoundDrawables(title, 0, 0, R.drawable.ic_nmtopic_anonymous, 0);
        } else {
            TextViewUtil.setCompoundDrawables(title, 0, 0, 0, 0);
        }

        // Any trank of 1 or more shows the marker; 0 or a negative value hides it.
        if (topic.trank >= 1) {
            rankView.setVisibility(View.VISIBLE);
        } else {
            rankView.setVisibility(View.GONE);
        }

        // Joins the count and its label with a space, e.g. _partners 1200 with _attsTitle "x"
        // gives "1200 x".
        String follower = topic._partners + " " + topic._attsTitle;
        followerView.setText(follower);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.open(DialogHost.getActivity(itemView.getContext()), topic.topicID, "search");

                // History is updated only on tap, after the detail screen is launched.
                SearchHistoryManager.getInstance().addTopic(topic);
            }
        });
    }
}
