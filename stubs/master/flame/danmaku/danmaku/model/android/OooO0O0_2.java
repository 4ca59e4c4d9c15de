/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the base of cache stuffers, with the proxy told when a danmaku is cached.
 */
package master.flame.danmaku.danmaku.model.android;

import model.Danmaku;

public abstract class OooO0O0_2 {
    public abstract static class OooO00o_2 {
        /** Before a danmaku is cached. */
        public abstract void OooO00o(Danmaku danmaku, boolean fromWorkerThread);

        /** After a danmaku is released. */
        public abstract void OooO0O0(Danmaku danmaku);
    }
}
