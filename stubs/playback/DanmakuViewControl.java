/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the controls of a live danmaku view.
 */
package playback;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import model.Danmaku;
import parse.DanmakuParserBase;

public interface DanmakuViewControl {
    void setCallback(DanmakuDrawHandler.Callback callback);

    void prepare(DanmakuParserBase parser, DanmakuContext context);

    void setFpsShown(boolean shown);

    void enableCaching(boolean enabled);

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

    void addDanmaku(Danmaku danmaku);
}
