/*
 * Entry point for starting an anonymous chat about a post.
 */
package unnamed;

import android.app.Activity;

import cn.galbelor.zyspeed.ui.anmstopic.AnmsUserInfo;

/**
 * Opens a chat between two anonymous identities of a post. The chat screens are not part of this
 * build, so nothing opens.
 */
public class ChatLauncher {

    public static void open(Activity activity, long postId, String description, AnmsUserInfo me, AnmsUserInfo remote) {
        // Only logs the post id; the activity and both identities go unused.
        DebugLog.i("ChatLauncher", "no chat screen for post " + postId);
    }
}
