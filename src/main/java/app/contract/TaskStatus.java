package app.contract;

public interface TaskStatus {
    boolean isCleanEnabled();

    /**
     * Asks for space for the download at url, quietly or through a dialog; true when the request
     * is taken.
     */
    boolean requestCleanSpace(int cleanType, String url, boolean showDialog, long spaceSize);

    boolean isPaused();

    long getFreeSpace();
}
