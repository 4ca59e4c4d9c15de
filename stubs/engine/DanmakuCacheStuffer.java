/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): draws danmaku text into its cache.
 */
package engine;

import master.flame.danmaku.danmaku.model.android.OooO0O0_2;

public class DanmakuCacheStuffer extends OooO0O0_2 {
}
