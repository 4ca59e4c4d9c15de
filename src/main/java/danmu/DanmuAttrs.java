/*
 * Converts danmaku display attributes to and from JSON with Gson, and parse never returns null.
 */
package danmu;

import com.google.gson.Gson;

/**
 * How a danmaku shows: its colour (#RRGGBB) and position; sent and stored as JSON.
 */
public class DanmuAttrs {
    public String color = "#FFFFFF";
    public int position = 1;

    public DanmuAttrs(String color) {
        this.color = color;
    }

    /** White at position 1 when the text is not such JSON. */
    public static DanmuAttrs parse(String json) {
        try {
            DanmuAttrs attrs = new Gson().fromJson(json, DanmuAttrs.class);
            // Gson gives null for null input, so that case also gets the default rather than a
            // null.
            return attrs != null ? attrs : new DanmuAttrs("#FFFFFF");
        } catch (RuntimeException e) {
            // Gson's parse errors are runtime exceptions, so they are caught here and give the
            // same default.
            return new DanmuAttrs("#FFFFFF");
        }
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
}
