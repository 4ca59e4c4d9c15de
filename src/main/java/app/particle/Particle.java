/*
 * Holds one circular particle drawn on a canvas in its config's color. It spawns at a random point
 * inside a circle centered on the view, keeps the config's origin and a random offset, and draws a
 * filled, anti-aliased circle at its current position.
 */
package app.particle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.util.Random;

public class Particle {
    private Point spawn;
    private Point origin;
    private Point position;
    private int alpha = 0;
    private ParticleConfig config;
    private float radius = 0;
    private float offset = 0;

    public Particle(View view, ParticleConfig config) {
        this.config = config;
        this.spawn = this.randomPoint(view);
        this.origin = this.config.getOrigin();
        // The offset is a random integer in [0, count*3), so count must be positive or nextInt
        // throws.
        this.offset = new Random().nextInt(config.getCount() * 3);
        position = new Point(spawn);
    }

    // Random point within a circle around the view's center
    public Point randomPoint(View view) {
        Random random = new Random();
        // The radius is uniform in [0, half the larger measured side), so the view needs a
        // measured side of at least 2 or nextInt(0) throws. Example: a 200x100 view gives a radius
        // below 100 around the point (100, 50).
        int randomR = random.nextInt(Math.max(view.getMeasuredHeight(), view.getMeasuredWidth()) / 2);
        Float randomDegree = random.nextFloat();
        Double angle = 2 * Math.PI * randomDegree;
        return new Point((int) (randomR * Math.cos(angle)) + view.getMeasuredWidth() / 2, (int) (randomR * Math.sin(angle)) + view.getMeasuredHeight() / 2);
    }

    public ParticleConfig getConfig() {
        return this.config;
    }

    public void draw(Canvas canvas) {
        if (this.config == null) {
            return;
        }
        int restoreCount = canvas.save();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(this.config.getColor());
        paint.setAlpha(this.alpha);
        canvas.drawCircle(this.position.x, this.position.y, this.radius, paint);
        canvas.restoreToCount(restoreCount);
    }

}
