/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the alpha range.
 */
package model;

public class AlphaLimits {
    public static final int MAX = 255;
}
