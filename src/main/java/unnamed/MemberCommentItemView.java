/*
 * Inflates one row and binds a member's comment and the post it was on. The comment's fold state
 * lives in the caller's ExpandState, so a recycled row shows each comment folded or unfolded as it
 * was left. clear drops texts and the click handler before reuse.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.member.MemberCommentInfo;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;

/**
 * A row of a member's comments: the comment, folded to a few lines until tapped, over the text of
 * its post and the row's bottom divider. Rows open nothing and offer no removal, so from (the
 * page for the screens a row would open) and the listener are not kept.
 */
public class MemberCommentItemView {

    /**
     * Told when a row's comment has been removed.
     */
    public interface Listener {
        void onCommentRemoved(long commentId);
    }

    private static final int FOLDED_LINES = 5;

    private final View view;
    private final TextView commentText;
    private final TextView postText;
    private final View footer;

    public MemberCommentItemView(Context context, String from, Listener listener) {
        // Inflated without a parent, so the root's layout params are not applied until a list
        // attaches the view.
        view = LayoutInflater.from(context).inflate(R.layout.view_member_comment_item, null);
        commentText = (TextView) view.findViewById(R.id.member_comment_text);
        postText = (TextView) view.findViewById(R.id.member_comment_post);
        footer = view.findViewById(R.id.member_comment_footer);
    }

    public View getView() {
        return view;
    }

    public void clear() {
        commentText.setText(null);
        postText.setText(null);
        commentText.setOnClickListener(null);
    }

    /**
     * topicLinkDisabled is for rows that link the post's topic; these rows show no topic.
     */
    public void setData(MemberCommentInfo info, final ExpandableTextView.ExpandState expandState, boolean topicLinkDisabled) {
        commentText.setText(info.comment._commentContent);
        // The state is read on every bind, so a reused row shows the fold state of the comment it
        // now holds.
        commentText.setMaxLines(expandState.expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared state object is changed, not a field of the row, so the toggle
                // survives rebinding.
                expandState.expanded = !expandState.expanded;
                commentText.setMaxLines(expandState.expanded ? Integer.MAX_VALUE : FOLDED_LINES);
            }
        });
        // A missing post shows a fixed deleted-post text; otherwise the post's content follows a
        // fixed prefix.
        postText.setText(info.post == null ? "原帖已删除" : "原帖：" + StringUtil.safe(info.post.postContent));
    }

    public void setFooterVisibility(int visibility) {
        footer.setVisibility(visibility);
    }
}
