/*
 * Plain holder with no serialized names, so a JSON mapper has to use liked, likes and dislikes as
 * keys.
 */
package cn.galbelor.zyspeed.json.user;

/**
 * The like state of a video: the current member's vote (1 liked, -1 disliked, 0 none) and the
 * counts of likes and dislikes.
 */
public class VideoLikedResult {
    public int liked;
    public int likes;
    public int dislikes;
}
