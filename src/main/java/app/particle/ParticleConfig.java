/*
 * Immutable settings for particles, namely count, color, origin point, ratio and size, all fixed
 * by the constructor.
 */
package app.particle;

import android.graphics.Point;

public class ParticleConfig {
    /**
     * Count also bounds each Particle's random offset, which is drawn below count times three.
     */
    private int count;
    private int color;
    private Point origin;
    private float ratio;

    public int getCount() {
        return count;
    }

    public int getColor() {
        return color;
    }

    public Point getOrigin() {
        return origin;
    }

    public int getSize() {
        return size;
    }

    private int size;

    public ParticleConfig(int count, int color, Point origin, float ratio, int size) {
        this.count = count;
        this.color = color;
        this.origin = origin;
        this.ratio = ratio;
        this.size = size;
    }

}
