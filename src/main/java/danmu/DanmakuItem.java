/*
 * Holds one timeline danmaku as public mutable fields. Its one method sets the duration from the
 * text length.
 */
package danmu;

/**
 * A timeline danmaku kept in its time bucket.
 */
public class DanmakuItem {
    public long id;
    public CharSequence text;
    public float textSize;
    public int textColor;
    public int shadowColor;
    public boolean enabled = true;
    public int position;
    public float offset;
    public long time;
    public int level;
    public Object tag;
    public boolean active = true;
    public int progress;
    public boolean isSelf;
    public long duration;

    /** Longer text stays longer: base for a full line, at least half of it. */
    public void updateDuration(int length, int maxLength, int baseMs) {
        // The cast makes the product a long before dividing. Example: length 5, maxLength 20,
        // baseMs 4000 gives 1000, which is raised to the 2000 floor.
        duration = Math.max(baseMs / 2, (long) baseMs * Math.min(length, maxLength) / maxLength);
    }
}
