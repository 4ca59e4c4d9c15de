/*
 * Holds a live danmaku line as public mutable fields, with computeDuration setting duration by the
 * same rule as DanmakuItem.
 */
package danmu;

/**
 * A live danmaku line before it is shown: its type, text, offset, colour, size and how long it
 * stays.
 */
public class DanmakuModel {
    public int type;
    public CharSequence content;
    public float offset;
    public int color;
    public int textSize;
    public boolean highlighted;
    public long duration;

    /** Longer text stays longer: base for a full line, at least half of it. */
    public void computeDuration(int length, int maxLength, int baseMs) {
        // maxLength is the divisor, so it must be above zero. Capping the length keeps duration
        // between baseMs/2 and baseMs.
        duration = Math.max(baseMs / 2, (long) baseMs * Math.min(length, maxLength) / maxLength);
    }
}
