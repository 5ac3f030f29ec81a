/*
 * Views are looked up and the tag adapter is attached once in the constructor, so each bind only
 * swaps data and listeners. Each bind reads two shared singletons: the search history manager for
 * the history heading and the search controller for the hot-search list.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.search.widget.TagCloudLayout;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;

import java.util.List;

/**
 * Header row; the bound bean is never read. The row wires the topic-square button, shows the hot
 * searches as a tag cloud and toggles the history heading.
 */
public class HotSearchHolder extends BaseViewHolder2 {
    private View hotSearchHead;
    private TextView squareButton;
    private TagCloudLayout tagCloud;
    private View historyHead;
    /**
     * One adapter per holder, attached in the constructor and refilled on each bind.
     */
    private final HotSearchTagAdapter hotSearchAdapter = new HotSearchTagAdapter();

    @Override
    public void bind(Object o) {
        // The cast requires the bound item to be a TopicInfoBean or null; any other type throws
        // ClassCastException.
        setData((TopicInfoBean) o);
    }

    public HotSearchHolder(View itemView) {
        super(itemView);
        hotSearchHead = itemView.findViewById(R.id.head_hot_search_topic);
        squareButton = (TextView) itemView.findViewById(R.id.topic_square_in_search);
        tagCloud = (TagCloudLayout) itemView.findViewById(R.id.topic_hot_search);
        historyHead = itemView.findViewById(R.id.head_history_topic);
        tagCloud.setAdapter(hotSearchAdapter);
    }

    public void setData(TopicInfoBean hotWords) {

        // Resolved from the view's context; when it is null the square button gets no new listener
        // and tag taps do nothing.
        final Activity activity = DialogHost.getActivity(itemView.getContext());

        if (activity != null) {
            squareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicSquareActivity.open(activity, 0, null);
                }
            });
        }

        // Recomputed on every bind, so the heading follows the history manager's current list
        // rather than the bound bean.
        historyHead.setVisibility(SearchHistoryManager.getInstance().getTopicHistory().isEmpty() ? View.GONE : View.VISIBLE);

        bindHotSearches(activity);
    }

    /**
     * The hot searches the topic tab loaded last; their heading and cloud hide while there are
     * none. A tapped word goes into the screen's search box, which searches it.
     */
    private void bindHotSearches(final Activity activity) {
        final List<TagCount> hotSearches = SearchController.getInstance().getHotSearches();
        int visibility = hotSearches.isEmpty() ? View.GONE : View.VISIBLE;
        hotSearchHead.setVisibility(visibility);
        tagCloud.setVisibility(visibility);
        // The listener below indexes the same list captured here, so a tapped position maps to the
        // word shown at that tag.
        hotSearchAdapter.setData(hotSearches);
        tagCloud.setTagClickedListener(new TagCloudLayout.OnTagClickListener() {
            @Override
            public void onTagClicked(int position) {
                // The search input is looked up on each tap; if there is no activity or the view
                // is not an EditText, the tap is ignored.
                View input = activity == null ? null : activity.findViewById(R.id.search_input);
                if (input instanceof EditText) {
                    // Setting the text and then selecting word.length() leaves the caret after the
                    // word, e.g. at index 4 for a four-letter word.
                    String word = hotSearches.get(position).tag;
                    ((EditText) input).setText(word);
                    ((EditText) input).setSelection(word.length());
                }
            }
        });
    }

    /**
     * One tag per hot search, showing its word.
     */
    private static class HotSearchTagAdapter extends TaggedViewAdapter<TagCount> {
        @Override
        public String getTag() {
            return "hotSearch";
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            // Inflated without attaching; onBindView casts the result, so the layout's root must
            // be a TextView.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_hot_search_tag, parent, false);
        }

        @Override
        public void onBindView(View view, TagCount data) {
            ((TextView) view).setText(data.tag);
        }
    }
}
