/*
 * Width of the display in pixels, from the app's resource display metrics.
 */
package screen;

import app.drawable.AppContext;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtils {
    public static int getScreenWidth() {
        return AppContext.getResources().getDisplayMetrics().widthPixels;
    }
}
