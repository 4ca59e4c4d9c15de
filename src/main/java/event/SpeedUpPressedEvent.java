/*
 * An immutable EventBus message carrying the new playback speed as a float.
 */
package event;

/**
 * Posted on EventBus when the playback speed changes.
 */
public class SpeedUpPressedEvent {
    public final float speed;

    public SpeedUpPressedEvent(float speed) {
        this.speed = speed;
    }
}
