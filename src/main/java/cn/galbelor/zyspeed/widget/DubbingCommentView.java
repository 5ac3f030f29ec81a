package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.CommentMemberData;
import unnamed.ImageUrls;

/**
 * A comment's dubbed video, shown as its cover; tapping it plays it.
 */
public class DubbingCommentView extends WebImageView {

    public DubbingCommentView(Context context) {
        super(context);
    }

    public DubbingCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ServerImage image, CommentMemberData member) {
        setWebImage(ImageUrls.build(image.postImageId, image, 1));
    }
}
