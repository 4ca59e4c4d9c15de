/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): how long a danmaku shows, in ms.
 */
package model;

public class DanmakuDuration {
    public final long value;

    public DanmakuDuration(long value) {
        this.value = value;
    }
}
