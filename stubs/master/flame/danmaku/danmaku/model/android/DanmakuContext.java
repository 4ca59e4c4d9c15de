/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): holds the display settings a presenter sets; both the scrambled and the plain setter names
 * are kept, as the two presenters call them.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import entity.DanmakuEntry;

public class DanmakuContext {
    public final DanmakuFactory OooOoo = new DanmakuFactory();
    public final DanmakuFactory mDanmakuFactory = OooOoo;
    public final Object OooOoOO = new Object();
    public int danmakuStyle;
    public float[] styleValues;
    public OooO0O0_2 cacheStuffer;
    public OooO0O0_2.OooO00o_2 cacheProxy;
    public boolean duplicateMerging;
    public float scrollSpeedFactor = 1;
    public float scaleTextSize = 1;
    public boolean fixedDuration;
    public Map<Integer, Integer> maximumLines = new HashMap<>();
    public Map<Integer, Boolean> overlapping = new HashMap<>();
    public int margin;
    public float transparency = 1;
    public int maximumVisibleSize;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public static DanmakuContext OooO00o() {
        return create();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        styleValues = values;
        return this;
    }

    public DanmakuContext OooOOOO(int style, float value) {
        return setDanmakuStyle(style, value);
    }

    public DanmakuContext OooOO0o(OooO0O0_2 stuffer, OooO0O0_2.OooO00o_2 proxy) {
        cacheStuffer = stuffer;
        cacheProxy = proxy;
        return this;
    }

    public DanmakuContext OooOOo(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext OooOoO0(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext OooOo(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext OooOOO0(boolean fixed) {
        fixedDuration = fixed;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines = lines;
        return this;
    }

    public DanmakuContext OooOo0O(Map<Integer, Integer> lines) {
        return setMaximumLines(lines);
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> rules) {
        overlapping = rules;
        return this;
    }

    public DanmakuContext OooO(Map<Integer, Boolean> rules) {
        return preventOverlapping(rules);
    }

    public DanmakuContext OooOOO(int margin) {
        this.margin = margin;
        return this;
    }

    public DanmakuContext OooOOo0(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public DanmakuContext OooOo0o(int size) {
        maximumVisibleSize = size;
        return this;
    }

    /** Orders danmaku by time. */
    public Comparator<DanmakuEntry> OooO0O0() {
        return (a, b) -> Long.compare(a.getTime(), b.getTime());
    }
}
