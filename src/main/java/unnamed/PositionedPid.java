package unnamed;

/**
 * Immutable pairing of an int position with a long pid.
 */
public class PositionedPid {
    public final int position;

    public final long pid;

    public PositionedPid(int position, long pid) {
        this.position = position;
        this.pid = pid;
    }
}
