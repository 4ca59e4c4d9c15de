/*
 * Multiplies dp by the display density; e.g. 4 dp at density 2.0 gives 8.0 px, unrounded.
 */
package util;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DimensionUtils {
    public static float dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
