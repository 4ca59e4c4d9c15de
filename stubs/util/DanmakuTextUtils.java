/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): sets a danmaku's text.
 */
package util;

import model.Danmaku;

public class DanmakuTextUtils {
    public static void fillText(Danmaku danmaku, String text) {
        danmaku.text = text;
    }
}
