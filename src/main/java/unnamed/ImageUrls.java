package unnamed;

import cn.galbelor.zyspeed.background.data.ServerImage;

/**
 * The image server's addresses of avatars, covers and post images, by image id. The images are
 * served by the API host.
 */
public class ImageUrls {

    private static String base() {
        return "http://" + UrlUtils.getApiHost() + "/img";
    }

    /** A member's avatar; a member without one gets the default avatar. */
    public static WebImage avatar(long memberId, long avatarId) {
        return avatarId == 0 ? defaultAvatar() : new WebImage(base() + "/avatar/" + avatarId);
    }

    public static WebImage avatarUrl(long memberId, long avatarId) {
        return avatar(memberId, avatarId);
    }

    public static WebImage memberAvatar(long memberId, long avatarId) {
        return avatar(memberId, avatarId);
    }

    public static WebImage defaultAvatar() {
        return new WebImage(base() + "/avatar/default");
    }

    public static WebImage topicCover(long coverId) {
        return new WebImage(base() + "/cover/" + coverId);
    }

    /**
     * A topic's cover; the server keeps one size, so large changes nothing.
     */
    public static WebImage image(long coverId, boolean large) {
        return topicCover(coverId);
    }

    /**
     * A post image; size 1 asks for the large form a lone image is shown in, 0 for a grid cell.
     */
    public static WebImage build(long imageId, ServerImage image, int size) {
        return new WebImage(base() + "/view/" + (size == 1 ? "large/" : "thumb/") + imageId);
    }
}
