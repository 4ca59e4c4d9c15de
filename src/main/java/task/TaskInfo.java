/*
 * Immutable value of one download task; the constructor stores state as given, without checking it
 * against RUNNING or FINISHED.
 */
package task;

/**
 * A torrent download task: its hash, file, source, save folder and state (1 running, 2 finished).
 */
public class TaskInfo {
    public static final int RUNNING = 1;
    public static final int FINISHED = 2;
    public final String hash;
    public final String fileName;
    public final String url;
    public final String savePath;
    /**
     * Private unlike the other fields, so state is read through getState.
     */
    private final int state;

    public TaskInfo(String hash, String fileName, String url, String savePath, int state) {
        this.hash = hash;
        this.fileName = fileName;
        this.url = url;
        this.savePath = savePath;
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
