/*
 * Stores string settings in the private "ad_setting" preference file through one shared instance;
 * get returns null for a key never put.
 */
package store;

import android.content.SharedPreferences;

import app.drawable.AppContext;

/**
 * Keeps the ad settings the splash copies from the remote config.
 */
public class AdSettingStore {
    private static final AdSettingStore INSTANCE = new AdSettingStore();

    public static AdSettingStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("ad_setting", 0);
    }

    public void put(String key, String value) {
        // apply writes in the background; reads in this process see the value at once.
        prefs().edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs().getString(key, null);
    }
}
