/*
 * Opens the named asset and decodes all of its bytes as UTF-8; any exception, not only a missing
 * file, gives null.
 */
package config;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a config file shipped in the app's assets; null when there is none.
 */
public class ConfigReader {
    public static String read(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
