/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): holds the display settings a presenter sets.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import entity.DanmakuEntry;

/**
 * DanmakuFlameMaster's setters also notify registered config-change callbacks; here each setter
 * only stores its value, so nothing reacts to a change.
 */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public final Object mGlobalFlagValues = new Object();
    public int danmakuStyle;
    public float[] styleValues;
    public BaseCacheStuffer cacheStuffer;
    public BaseCacheStuffer.Proxy cacheProxy;
    public boolean duplicateMerging;
    public float scrollSpeedFactor = 1;
    public float scaleTextSize = 1;
    public boolean bold;
    public Map<Integer, Integer> maximumLines = new HashMap<>();
    public Map<Integer, Boolean> overlapping = new HashMap<>();
    public int margin;
    public float transparency = 1;
    public int maximumVisibleSize;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        styleValues = values;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheProxy = proxy;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setDanmakuBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines = lines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> rules) {
        overlapping = rules;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public DanmakuContext setDanmakuTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public DanmakuContext setMaximumVisibleSizeInScreen(int size) {
        maximumVisibleSize = size;
        return this;
    }

    /** Orders danmaku by time. */
    public Comparator<DanmakuEntry> getBaseComparator() {
        return (a, b) -> Long.compare(a.getTime(), b.getTime());
    }
}
