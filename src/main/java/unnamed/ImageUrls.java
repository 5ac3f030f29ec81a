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
        // Example: avatarId 7 gives .../img/avatar/7; avatarId 0 gives .../img/avatar/default.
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
     * A topic's cover; large asks for the form a header shows, otherwise a list's thumbnail.
     */
    public static WebImage topicCover(long coverId, boolean large) {
        // Example: cover 9 gives .../cover/large/9 when large, or .../cover/9 when not.
        return new WebImage(base() + "/cover/" + (large ? "large/" : "") + coverId);
    }

    public static WebImage coverUrl(long coverId, boolean large) {
        return topicCover(coverId, large);
    }

    public static WebImage get(long coverId, boolean large) {
        return topicCover(coverId, large);
    }

    public static WebImage forImage(long coverId, boolean large) {
        return topicCover(coverId, large);
    }

    public static String topicCoverUrl(long coverId, boolean large) {
        return topicCover(coverId, large).toUrl();
    }

    /** An image by its id alone, in its large form. */
    public static WebImage fromImageId(long imageId) {
        // Same address that fromId builds: /view/large/ followed by the id.
        return new WebImage(base() + "/view/large/" + imageId);
    }

    /**
     * A post image; size 1 asks for the large form a lone image is shown in, 0 for a grid cell.
     */
    public static WebImage build(long imageId, ServerImage image, int size) {
        // Only size 1 picks large; every other value, 0 and 2 included, gives thumb. Example: id
        // 42 with size 1 gives .../view/large/42, and with size 0 gives .../view/thumb/42.
        return new WebImage(base() + "/view/" + (size == 1 ? "large/" : "thumb/") + imageId);
    }

    /**
     * An image for the media browser: size 2 its thumbnail, any other its large form. An image
     * picked on the device (a preview) is given by its own path.
     */
    public static WebImage getUrl(long imageId, ServerImage image, int size) {
        // An image with an origin URL list is shown from its first URL as is, ignoring imageId and
        // size.
        if (image != null && image.imageDataList != null && image.imageDataList.origin != null
                && image.imageDataList.origin.urls != null && !image.imageDataList.origin.urls.isEmpty()) {
            return new WebImage(image.imageDataList.origin.urls.get(0));
        }
        // size 2 maps to build's 0 (thumb), and any other size maps to 1 (large), so large is the
        // default here, unlike in build.
        return build(imageId, image, size == 2 ? 0 : 1);
    }

    /**
     * A post image by its id; large for the form a lone image is shown in.
     */
    public static WebImage forPostImage(long imageId, boolean large) {
        return build(imageId, null, large ? 1 : 0);
    }

    /**
     * An image by its id alone, in its large form.
     */
    public static WebImage fromId(long imageId) {
        return build(imageId, null, 1);
    }

    /**
     * An image by its id (a post image, a topic cover, a share's picture); large as forPostImage.
     */
    public static WebImage image(long imageId, boolean large) {
        return forPostImage(imageId, large);
    }

    /**
     * An image by its id, as fromId.
     */
    public static WebImage getUrl(long imageId) {
        return fromId(imageId);
    }
}
