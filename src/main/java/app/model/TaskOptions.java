/*
 * Per-task options with chainable setters that return this; only mode and priority can be set from
 * outside.
 */
package app.model;

import org.json.JSONObject;

public class TaskOptions {
    public static int MODE_DEFAULT = 0;
    public static  int MODE_SYNC = 2;
    public static  int MODE_ASYNC = 1;
    private int mode = MODE_DEFAULT; // Default mode
    private long timestamp = 0;
    private JSONObject extra = null;
    private  int priority = 0;
    private String name = "";
    private String tag = "";
    public TaskOptions setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * True only for MODE_ASYNC (1), so both MODE_DEFAULT (0) and MODE_SYNC (2) read as not async.
     */
    public boolean isAsync() {
        return mode == MODE_ASYNC ;
    }

    public int getPriority() {
        return priority;
    }

    public TaskOptions setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
