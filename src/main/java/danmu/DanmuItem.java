/*
 * Holds one danmaku from the server, set once in the constructor. Its attrs stays raw JSON, which
 * DanmuAttrs.parse can read.
 */
package danmu;

/**
 * A danmaku from the server: id, time in ms, text and attributes (JSON of DanmuAttrs).
 */
public class DanmuItem {
    private long id;
    /**
     * An int of milliseconds covers at most about 24.8 days.
     */
    private int time;
    private String content;
    private String attrs;

    public DanmuItem(long id, int time, String content, String attrs) {
        this.id = id;
        this.time = time;
        this.content = content;
        this.attrs = attrs;
    }

    public long getId() {
        return id;
    }

    public int getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getAttrs() {
        return attrs;
    }
}
