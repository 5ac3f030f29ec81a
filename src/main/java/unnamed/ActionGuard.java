package unnamed;

/**
 * Guards the actions a member may take.
 */
public class ActionGuard {

    /**
     * Called when the gray config changes; the guard keeps no switches of it yet.
     */
    public static void refresh() {
    }
}
