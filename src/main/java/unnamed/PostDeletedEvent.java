/*
 * Carries the whole post object in a final field that is set only at construction.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * EventBus event: the server says this post no longer exists.
 */
public class PostDeletedEvent {
    public final PostDataBean post;

    public PostDeletedEvent(PostDataBean post) {
        this.post = post;
    }
}
