/*
 * Immutable pixel width, height and rotation of a video, set once at construction.
 */
package unnamed;

public class VideoSpec {
    public final int width, height;
    public final int rotation;

    public VideoSpec(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
