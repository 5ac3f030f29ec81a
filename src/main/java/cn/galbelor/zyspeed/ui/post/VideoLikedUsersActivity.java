package cn.galbelor.zyspeed.ui.post;
// TEMP STUB (not to be committed)
public class VideoLikedUsersActivity extends unnamed.BaseActivity {
    public static void start(android.content.Context context, cn.galbelor.zyspeed.ui.media.component.VideoLikeMemberRequest request, boolean likeState) {}
}
