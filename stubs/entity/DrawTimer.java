/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the clock of a danmaku view, in ms.
 */
package entity;

public class DrawTimer {
    public boolean paused;
    public long currMillisecond;
    private long lastInterval;

    /** Moves the clock on and remembers the step. */
    public long update(long step) {
        lastInterval = step;
        currMillisecond += step;
        return step;
    }

    public long lastInterval() {
        return lastInterval;
    }

    public void add(long ms) {
        currMillisecond += ms;
    }
}
