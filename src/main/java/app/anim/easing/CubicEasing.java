package app.anim.easing;

public class CubicEasing implements Easing {

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        // time becomes t/d minus 1. For example, t equal to d gives start plus end, so end acts as
        // the total change.
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // The first half eases in and the second eases out. At half the duration, the result is
        // start plus end/2.
        if ((time /= duration / 2) < 1) {
            return end / 2 * time * time * time + start;
        }
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }

}
