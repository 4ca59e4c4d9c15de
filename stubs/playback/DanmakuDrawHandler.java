/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): what a live danmaku view tells its presenter.
 */
package playback;

import model.Danmaku;
import model.DanmakuClock;

public class DanmakuDrawHandler {
    public interface Callback {
        void onDanmakuShown(Danmaku danmaku);

        void onDrawingFinished();

        void onClockUpdated(DanmakuClock clock);

        void onPrepared();
    }
}
