/*
 * Holds one topic row and fills its cover image and title from a TopicInfoBean. The caller picks
 * the row layout, and bind can run many times as rows are reused.
 */
package cn.galbelor.zyspeed.ui.member.tpoiclist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.ImageUrls;
import unnamed.TextFormat;

/**
 * A topic in a list: its cover and its name.
 */
public class TopicItemViewHolder extends RecyclerView.ViewHolder {
    private final WebImageView cover;
    private final TextView name;

    /**
     * layoutId is a row layout with the topic_cover_pv and topic_title_tv views.
     */
    public TopicItemViewHolder(ViewGroup parent, int layoutId) {
        // The row is inflated against the parent for its layout params but not attached; the
        // RecyclerView attaches it.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        cover = (WebImageView) itemView.findViewById(R.id.topic_cover_pv);
        name = (TextView) itemView.findViewById(R.id.topic_title_tv);
    }

    public void bind(TopicInfoBean topic) {
        // The cover address is built from the topic's cover id, and a new image is set on every
        // bind so reused rows don't keep an old cover.
        cover.setWebImage(ImageUrls.topicCover(topic._topicCoverID, false));
        // The topic name goes through TextFormat.sanitize before it is shown.
        name.setText(TextFormat.sanitize(topic.topicName));
    }

    public View getView() {
        return itemView;
    }
}
