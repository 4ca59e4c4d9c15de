package event;

/**
 * Posted on EventBus when playback jumps.
 */
public class SeekToEvent {
}
