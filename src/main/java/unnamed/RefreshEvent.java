/*
 * Carries one flag telling whether the refresh was automatic or asked for by a user.
 */
package unnamed;

/**
 * A refresh of the shown content was asked for; auto is true when no user asked.
 */
public class RefreshEvent {
    public boolean auto;

    public RefreshEvent(boolean auto) {
        this.auto = auto;
    }
}
