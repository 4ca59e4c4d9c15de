/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the controls of a live danmaku view, which are the timeline view's under other names.
 */
package playback;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import model.Danmaku;
import parse.DanmakuParserBase;
import view.DanmakuDisplay;

public interface DanmakuViewControl extends DanmakuDisplay {
    void setCallback(DanmakuDrawHandler.Callback callback);

    void prepare(DanmakuParserBase parser, DanmakuContext context);

    void setFpsShown(boolean shown);

    void enableCaching(boolean enabled);

    void addDanmaku(Danmaku danmaku);
}
