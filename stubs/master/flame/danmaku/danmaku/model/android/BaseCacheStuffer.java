/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the base of cache stuffers, with the proxy told when a danmaku is cached.
 */
package master.flame.danmaku.danmaku.model.android;

import model.Danmaku;

/**
 * Unlike DanmakuFlameMaster's base, this one declares no abstract measuring or drawing methods.
 */
public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        /** Before a danmaku is cached. */
        public abstract void prepareDrawing(Danmaku danmaku, boolean fromWorkerThread);

        /** After a danmaku is released. */
        public abstract void releaseResource(Danmaku danmaku);
    }
}
