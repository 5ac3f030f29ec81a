/*
 * Binds one comment onto the inherited GodReviewView; the constructors pass straight through, and
 * bindReview only reorders its arguments into bindComment's comment, post, topic-source order.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import unnamed.GodReviewView;

/**
 * 单评论view
 */
public class SingleGodReview extends GodReviewView {
    public SingleGodReview(Context context) {
        super(context);
    }

    public SingleGodReview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleGodReview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindReview(PostDataBean post, Comment review, String topicSource) {
        bindComment(review, post, topicSource);
    }
}
