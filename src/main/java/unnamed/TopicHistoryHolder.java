/*
 * Row for a topic from local search history. It shows the cover and the name, adds an icon when
 * the topic is anonymous, and on tap opens the topic's detail screen with source "search_history".
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

public class TopicHistoryHolder extends BaseViewHolder2 {
    private WebImageView cover;
    private TextView title;

    @Override
    public void bind(Object o) {
        setData((TopicInfoBean) o);
    }

    public TopicHistoryHolder(View itemView) {
        super(itemView);
        cover = (WebImageView) itemView.findViewById(R.id.cover);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void setData(final TopicInfoBean topic) {

        // A null topic leaves the row as previously bound.
        if (topic == null) {
            return;
        }

        cover.setWebImage(ImageUrls.image(topic._topicCoverID, false));
        title.setText(topic.topicName);

        if (topic.anonymous == 1) {
            TextViewUtil.setCompoundDrawables(title, 0, 0, R.drawable.ic_nmtopic_anonymous, 0);
        } else {
            // Drawables are cleared explicitly so a recycled row does not keep a previous topic's
            // anonymous icon.
            TextViewUtil.setCompoundDrawables(title, 0, 0, 0, 0);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike TopicHolder, a tap here does not add the topic to history again.
                TopicDetailActivity.open(DialogHost.getActivity(itemView.getContext()), topic.topicID, "search_history");
            }
        });
    }
}
