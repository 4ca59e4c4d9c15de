package app.anim.easing;

/**
 * Maps elapsed time to a value that moves from start by change over duration.
 */
public interface Easing {
    double easeOut(double time, double start, double change, double duration);

    double easeInOut(double time, double start, double change, double duration);
}
