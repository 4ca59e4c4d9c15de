/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): one danmaku as the timeline presenter fills it.
 */
package entity;

public class DanmakuEntry {
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
