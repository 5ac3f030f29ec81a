/*
 * Maps a member id and avatar id to the image to load, through ImageUrls.
 */
package unnamed;

/**
 * Where members' avatars are fetched from.
 */
public class AvatarUrlHelper {

    public static WebImage getAvatarUrl(long memberId, long avatarId) {
        return ImageUrls.avatar(memberId, avatarId);
    }
}
