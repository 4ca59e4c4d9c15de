/*
 * Holds a key-to-JSON-text map; the final field stores the caller's map as given.
 */
package config;

import java.util.Map;

/**
 * The remote app config: its values by key, each as JSON text.
 */
public class AppConfig {
    public final Map<String, String> values;

    public AppConfig(Map<String, String> values) {
        this.values = values;
    }
}
