package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.search.widget.TagCloudLayout;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;

/**
 * Header row; the bound bean is never read. The row only wires the topic-square button and toggles
 * the history heading.
 */
public class HotSearchHolder extends BaseViewHolder2 {
    private View hotSearchHead;
    private TextView squareButton;
    private TagCloudLayout tagCloud;
    private View historyHead;

    @Override
    public void bind(Object o) {
        setData((TopicInfoBean) o);
    }

    public HotSearchHolder(View itemView) {
        super(itemView);
        hotSearchHead = itemView.findViewById(R.id.head_hot_search_topic);
        squareButton = (TextView) itemView.findViewById(R.id.topic_square_in_search);
        tagCloud = (TagCloudLayout) itemView.findViewById(R.id.topic_hot_search);
        historyHead = itemView.findViewById(R.id.head_history_topic);
    }

    public void setData(TopicInfoBean hotWords) {

        final Activity activity = DialogHost.getActivity(itemView.getContext());

        // If no Activity can be resolved, the square button keeps whatever listener it had before,
        // or none.
        if (activity != null) {
            squareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicSquareActivity.open(activity, 0, null);
                }
            });
        }

        // Checked on every bind: the history heading hides while topic history is empty.
        historyHead.setVisibility(SearchHistoryManager.getInstance().getTopicHistory().isEmpty() ? View.GONE : View.VISIBLE);
    }
}
