/*
 * Builds a TextView with the post's text once, using the activity as its context; getView hands
 * back that same view on every call.
 */
package cn.galbelor.zyspeed.ui.post.postdetail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * The top of a voice post's page: the post's text. The clip's player is not here.
 */
public class VoiceDetailController {
    private final TextView view;

    public VoiceDetailController(PostDataBean post, Activity activity, String pageName) {
        view = new TextView(activity);
        view.setText(post.postContent);
    }

    public View getView() {
        return view;
    }

    /** The page is going away. */
    public void onDestroy() {
    }
}
