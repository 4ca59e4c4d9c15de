/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): what a timeline danmaku view tells its presenter.
 */
package view;

import entity.DanmakuEntry;
import entity.DrawTimer;

public class RenderHandler {
    public interface Callback {
        void updateTimer(DrawTimer timer);

        void prepared();

        void drawingFinished();

        void danmakuShown(DanmakuEntry latest);
    }
}
