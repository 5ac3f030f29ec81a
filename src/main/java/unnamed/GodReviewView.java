/*
 * A text view that shows a post's best comment as one line of writer, text and like count, or
 * hides itself when there is none.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * A post's best comment under it in lists: the writer's name, the text and its likes. Hidden
 * when the post has none.
 */
public class GodReviewView extends AppCompatTextView {
    protected Comment comment;
    protected PostDataBean post;

    public GodReviewView(Context context) {
        super(context);
    }

    public GodReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GodReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindComment(Comment comment, PostDataBean post, String topicSource) {
        // Both fields are stored even when null, so they always match the latest bind.
        this.comment = comment;
        this.post = post;
        if (comment == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // The name and text pass through TextFormat.sanitize. Example: writer A, text hi and a
        // formatted count c give "A：hi  c赞".
        setText(TextFormat.sanitize(comment._writerName) + "：" + TextFormat.sanitize(comment._commentContent)
                + "  " + NumberFormatUtil.formatCount(comment._likeCount) + "赞");
    }
}
