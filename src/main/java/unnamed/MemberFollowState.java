/*
 * Pairs a member id with whether that member is followed; the constructor takes the id first.
 */
package unnamed;

public class MemberFollowState {

    public boolean followed;
    public long memberId;

    public MemberFollowState(long memberId, boolean followed) {
        this.followed = followed;
        this.memberId = memberId;
    }

}
