package app.anim.easing;

public class CubicEasing implements Easing {

    @Override
    public double easeOut(double time, double start, double change, double duration) {
        // time becomes t/d minus 1. For example, t equal to d gives start plus change.
        return change * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double change, double duration) {
        // The first half eases in and the second eases out. At half the duration, the result is
        // start plus change/2.
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time * time + start;
        }
        return change / 2 * ((time -= 2) * time * time + 2) + start;
    }

}
