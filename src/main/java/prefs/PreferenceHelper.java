/*
 * Reads and writes strings in the private "app_prefs" file through one shared instance; the file
 * is fetched from the app context on each call.
 */
package prefs;

import android.content.SharedPreferences;

import app.drawable.AppContext;

/**
 * The app's own preferences.
 */
public class PreferenceHelper {
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("app_prefs", 0);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply saves in the background, yet later reads in this process already see the new
        // value.
        prefs().edit().putString(key, value).apply();
    }
}
