/*
 * Pairs a post bean with a string tag; the empty default is always overwritten by the constructor,
 * so a null tag argument leaves it null.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

public class TaggedPost {
    public PostDataBean post;
    public String tag = "";

    public TaggedPost(PostDataBean post, String tag) {
        this.post = post;
        this.tag = tag;
    }
}
