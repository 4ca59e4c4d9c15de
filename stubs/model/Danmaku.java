/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): a danmaku as the parser and the live presenter fill it.
 */
package model;

import entity.DanmakuEntry;

public class Danmaku extends DanmakuEntry {
    public int index;
    public DanmakuDuration duration;
    public float rotationZ;
    public float rotationY;
    public int shadowColor;
    public Object flags;
    public DanmakuClock timer;
    private final int type;

    public Danmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTimer(DanmakuClock timer) {
        this.timer = timer;
    }
}
