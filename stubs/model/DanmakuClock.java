/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the clock a parser and its danmaku run on.
 */
package model;

import entity.DrawTimer;

public class DanmakuClock extends DrawTimer {
}
