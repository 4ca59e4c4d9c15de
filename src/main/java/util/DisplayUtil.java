/*
 * Rounds the float result to the nearest int; e.g. 3 dp at density 1.5 gives 4.5, which becomes 5.
 */
package util;

import android.content.Context;

/**
 * dp to whole pixels.
 */
public class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(DimensionUtils.dpToPx(context, dp));
    }
}
