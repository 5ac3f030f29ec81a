/*
 * An immutable event that carries only the id of the comment whose like was withdrawn.
 */
package unnamed;

/**
 * Posted on the EventBus when the current member's like of a comment was taken back elsewhere,
 * so the comment's row shows it.
 */
public class CommentCancelLikeEvent {
    private final long commentId;

    public CommentCancelLikeEvent(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentId() {
        return commentId;
    }
}
