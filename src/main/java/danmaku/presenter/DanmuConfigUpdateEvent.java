package danmaku.presenter;

/**
 * Posted on EventBus when the movie's video paths are set.
 */
public class DanmuConfigUpdateEvent {
}
