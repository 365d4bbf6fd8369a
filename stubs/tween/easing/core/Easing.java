// Stand-in for tween.easing.core.Easing (the tween library used by com.zenvotro.svggraphics.SvgAnimation; not served by any registry). Only the members SvgAnimation calls: a linear curve from getFrom() to getTo().
package tween.easing.core;

public class Easing {

    private float from = 0f;
    private float to = 1f;
    private int duration = 0;

    public float getFrom() {
        return from;
    }

    public float getTo() {
        return to;
    }

    /** Sets up a tween of durationMs from..to and returns its value at every frameIntervalMs. */
    public float[] generateFrames(int durationMs, int frameIntervalMs, float from, float to) {
        this.duration = durationMs;
        this.from = from;
        this.to = to;
        int count = durationMs / frameIntervalMs + 1;
        float[] frames = new float[count];
        for (int i = 0; i < count; i++) {
            frames[i] = valueAt(i * frameIntervalMs);
        }
        return frames;
    }

    /** The value elapsedMs into the tween, held at getTo() once the duration is over. */
    public float valueAt(int elapsedMs) {
        if (duration <= 0 || elapsedMs >= duration) {
            return to;
        }
        if (elapsedMs <= 0) {
            return from;
        }
        float t = (float) elapsedMs / duration;
        return from + (to - from) * t;
    }
}
