/*
 * Lazily creates one process-wide holder and hands out its single LoaderOptions, so every caller
 * reads and changes the same options object.
 */
package app.glide;

public class OptionsHolder {

    private static volatile OptionsHolder instance;

    private LoaderOptions options;

    private OptionsHolder() {

        options = new LoaderOptions();
    }

    public static LoaderOptions getOptions() {
        // The volatile field publishes the built instance to other threads, and the second check
        // inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (OptionsHolder.class) {
                if (instance == null) {
                    instance = new OptionsHolder();
                }
            }
        }

        return instance.options;
    }
}
