package app.contract;

public interface TaskStatus {
    boolean isEnabled();

    /**
     * Decides whether to retry, given the retry count and foreground state.
     */
    boolean shouldRetry(int retryCount, String task, boolean isForeground, long timestamp);

    boolean isPaused();

    long getSize();
}
