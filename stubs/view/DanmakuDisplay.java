/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the controls of a timeline danmaku view.
 */
package view;

import entity.DanmakuEntry;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import parsing.DanmakuParser;

public interface DanmakuDisplay {
    void setCallback(RenderHandler.Callback callback);

    void prepare(DanmakuParser parser, DanmakuContext context);

    void showFps(boolean shown);

    void enableDrawingCache(boolean enabled);

    void start();

    void pause();

    void resume();

    void show();

    void hide();

    void clearDanmakus();

    void release();

    boolean isPaused();

    boolean isPrepared();

    long getCurrentTime();

    void addDanmaku(DanmakuEntry danmaku);
}
