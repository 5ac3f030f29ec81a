/*
 * A Runnable base that holds the latest progress value, where -1 means no value is pending.
 */
package unnamed;

/**
 * A {@link Runnable} wraping progress value.
 */
public abstract class ProgressRunnable implements Runnable {

    protected int mProgress;

    protected ProgressRunnable() {
        mProgress = -1;
    }

    /**
     * Stores the value and returns true only if none was pending: the first call after a reset
     * returns true, and the next one returns false.
     */
    public boolean updateProgress(int progress) {
        boolean notHandled = (mProgress == -1);
        mProgress = progress;
        return notHandled;
    }

    public void resetProgress() {
        mProgress = -1;
    }
}
