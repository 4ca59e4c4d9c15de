/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the base of danmaku parsers; the view hands it its size, context and clock before parse().
 */
package parsing;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import model.DanmakuClock;
import model.DanmakuList;
import model.Displayer;
import source.StreamDataSource;

public abstract class DanmakuParser {
    protected DanmakuContext context;
    protected DanmakuClock timer;
    protected float dispDensity;
    protected int dispWidth;
    protected int dispHeight;
    protected StreamDataSource dataSource;

    public DanmakuParser load(StreamDataSource source) {
        dataSource = source;
        return this;
    }

    public DanmakuParser setDisplayer(Displayer displayer) {
        dispWidth = displayer.getDisplayWidth();
        dispHeight = displayer.getDisplayHeight();
        dispDensity = displayer.getDensity();
        return this;
    }

    public void setConfig(DanmakuContext context, DanmakuClock timer) {
        this.context = context;
        this.timer = timer;
    }

    protected abstract DanmakuList parse();

    /** Parses once the view has set the parser up. */
    public DanmakuList getDanmakus() {
        return parse();
    }
}
