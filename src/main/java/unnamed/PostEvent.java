/*
 * Carries only the post id; receivers must read the post's new vote state elsewhere.
 */
package unnamed;

/**
 * Posted on the EventBus when a post's up or down vote changed, so every view showing the post
 * shows it anew.
 */
public class PostEvent {
    public final long pid;

    public PostEvent(long pid) {
        this.pid = pid;
    }
}
