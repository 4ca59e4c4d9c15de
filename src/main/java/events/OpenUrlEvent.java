/*
 * An immutable EventBus message carrying the URL for a subscriber to open.
 */
package events;

/**
 * Posted on EventBus to open a URL in the app.
 */
public class OpenUrlEvent {
    public final String url;

    public OpenUrlEvent(String url) {
        this.url = url;
    }
}
