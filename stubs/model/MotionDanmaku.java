/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): a danmaku that moves, fades and follows a path (type 7).
 */
package model;

public class MotionDanmaku extends Danmaku {
    public boolean easeOut;
    public float beginX, beginY, endX, endY;
    public long translationDuration, translationDelay;
    public int beginAlpha, endAlpha;
    public long alphaDuration;
    public float[][] linePath;

    public MotionDanmaku() {
        super(7);
    }
}
