/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the size and density the danmaku are drawn at.
 */
package model;

public interface Displayer {
    int getDisplayWidth();

    int getDisplayHeight();

    float getDensity();
}
