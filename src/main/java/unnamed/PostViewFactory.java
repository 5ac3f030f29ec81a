/*
 * create maps the feed's view type numbers to holders and falls back to an empty row for any other
 * number, so the list never gets a null holder. The two static sets record follow changes made
 * from rows for the rest of the process. A member is in at most one of them, and isKnown tells
 * callers whether to trust isFollowing over the item's own data.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.ad.FeedAdHolder;
import cn.galbelor.zyspeed.ui.post.holder.AnmsPostViewHolder;
import cn.galbelor.zyspeed.ui.post.holder.PostViewHolder;
import cn.galbelor.zyspeed.ui.post.holder.TopicListViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes the row for a feed item's local type, and remembers the members followed or unfollowed
 * from post rows in this run.
 */
public class PostViewFactory {
    private static final Set<Long> following = new HashSet<>();
    private static final Set<Long> unfollowed = new HashSet<>();

    /**
     * source is passed to the post, topic and anonymous-post rows; the ad row does not receive it.
     */
    public static PostViewHolder2 create(Activity activity, ViewGroup parent, int viewType, String source) {
        if (viewType == 1) {
            return new PostViewHolder(activity, parent, source);
        }
        if (viewType == 11) {
            return new TopicListViewHolder(activity, parent, source);
        }
        if (viewType == 12) {
            return new AnmsPostViewHolder(activity, parent, source);
        }
        if (viewType == 20) {
            return new FeedAdHolder(activity, parent);
        }
        // The blank row is a plain View made from the parent's context, and it binds nothing.
        return new BlankHolder(new View(parent.getContext()));
    }

    public static boolean isFollowing(long memberId) {
        return following.contains(memberId);
    }

    /**
     * Whether the member's follow state was changed from a post row in this run (then
     * isFollowing tells it, not the item's own data).
     */
    public static boolean isKnown(long memberId) {
        return following.contains(memberId) || unfollowed.contains(memberId);
    }

    /**
     * Each call moves the member from one set to the other, so the latest call wins. Example:
     * follow then unfollow leaves the id only in unfollowed, so isKnown is true and isFollowing
     * false.
     */
    static void setFollowing(long memberId, boolean follow) {
        if (follow) {
            following.add(memberId);
            unfollowed.remove(memberId);
        } else {
            following.remove(memberId);
            unfollowed.add(memberId);
        }
    }

    /**
     * The row of an item type this feed does not show: empty.
     */
    private static class BlankHolder extends PostViewHolder2 {
        BlankHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(PostVisitable postVisitable) {
        }
    }
}
