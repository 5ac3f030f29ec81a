/*
 * Plain data holder for a comment writer's header: the member's identity and display fields, and
 * the comment and post they belong to.
 */
package unnamed;

/**
 * The writer of a comment as its header shows it.
 */
public class CommentMemberData {
    public long memberId;
    public String name;
    public int gender;
    public long commentId;
    public long postId;
    /** Non-zero for an anonymous identity. */
    public long xid;
    public int vip;
    private long avatarId;

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }
}
