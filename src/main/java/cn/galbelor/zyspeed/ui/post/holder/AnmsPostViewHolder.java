/*
 * Shows one post as a name line over a text line, inflating its own row and filling both lines on
 * every bind. It handles no taps, and it keeps the source it was created with in the base holder.
 */
package cn.galbelor.zyspeed.ui.post.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import unnamed.PostViewHolder2;
import unnamed.PostVisitable;
import unnamed.TextFormat;

/**
 * A post of an anonymous topic (local type 12): the name it is posted under and its text.
 */
public class AnmsPostViewHolder extends PostViewHolder2 {
    private final TextView nameView;
    private final TextView contentView;

    public AnmsPostViewHolder(Activity activity, ViewGroup parent, String source) {
        super(LayoutInflater.from(activity).inflate(R.layout.view_anms_post_item, parent, false));
        this.source = source;
        nameView = (TextView) itemView.findViewById(R.id.post_head_name);
        contentView = (TextView) itemView.findViewById(R.id.post_content);
    }

    @Override
    public void bind(PostVisitable item) {
        PostDataBean post = (PostDataBean) item;
        // With no member the name is cleared rather than left alone, so a recycled row never keeps
        // the previous post's name.
        nameView.setText(post.xMember == null ? "" : TextFormat.sanitize(post.xMember.name));
        contentView.setText(post.postContent);
    }
}
