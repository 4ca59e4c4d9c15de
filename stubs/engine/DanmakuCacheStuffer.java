/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): draws danmaku text into its cache.
 */
package engine;

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class DanmakuCacheStuffer extends BaseCacheStuffer {
}
