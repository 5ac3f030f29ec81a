package unnamed;

public class RetryPolicy {
    private boolean loading = false;
    private int attemptCount = 0;
    private int maxAttempts = 2;
    public static int DEFAULT_RETRY_COUNT = 2;

    public void reset() {
        loading = false;
        attemptCount = 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public void increaseAttempt() {
        attemptCount++;
    }

    public boolean canRetry() {
        return attemptCount < maxAttempts;
    }

    public void stopRetry() {
        loading = false;
        maxAttempts = 0;
    }

    public void startLoading() {
        loading = true;
    }
}
