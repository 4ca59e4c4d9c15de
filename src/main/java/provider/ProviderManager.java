/*
 * A process-wide map from interface class to its provider; a second register for the same class
 * replaces the first.
 */
package provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the provider the program registered for an interface; null when none is.
 */
public class ProviderManager {
    private static final ProviderManager INSTANCE = new ProviderManager();
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T provider) {
        // ConcurrentHashMap rejects null, so registering a null provider throws.
        providers.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProvider(Class<T> type) {
        return (T) providers.get(type);
    }
}
