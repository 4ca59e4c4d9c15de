/*
 * Reads the level from the default shared preferences, returning def when the key was never
 * stored.
 */
package settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's danmaku settings.
 */
public class DanmuSettings {
    /** The text size level of live danmaku (1 normal, 2 large). */
    public static int getDisplayMode(Context context, int def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("danmu_display_mode", def);
    }
}
