package dev.briratec.ui.anim;

/** Easing and color helpers; an animated value is a float carried across frames and nudged with {@link #approach}. */
public final class Anim {

    private Anim() { }

    /** Framerate-independent exponential approach toward {@code target}. */
    public static float approach(float current, float target, float speed, float dt) {
        // A zero or negative step leaves the value unchanged.
        if (dt <= 0f)
            return current;

        // 1 - exp(-speed*dt) makes two half steps equal one full step. For example, speed 2.2 over
        // 0.5 s closes about 67% of the gap.
        float next = current + (target - current) * (1f - (float) Math.exp(-speed * dt));

        // Lock onto the goal instead of letting the tail shimmer.
        return Math.abs(target - next) < 1e-4f ? target : next;
    }

    /** Cubic ease-out over a timeline that starts after {@code delay}. */
    public static float progress(float time, float delay, float duration) {
        // Gives 0 before the delay and 1 once delay plus duration has passed.
        return easeOutCubic((time - delay) / duration);
    }

    public static float easeOutCubic(float t) {
        float f = 1f - clamp01(t);
        return 1f - f * f * f;
    }

    public static float clamp01(float value) {
        return value < 0f ? 0f : Math.min(value, 1f);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Channel-wise across the whole ARGB word, so alphas interpolate too. */
    public static int lerpColor(int from, int to, float t) {
        t = clamp01(t);
        // Uses >>> so the alpha byte is read unsigned; the other channels are shifted and masked.
        int a = (int) lerp(from >>> 24, to >>> 24, t);
        int r = (int) lerp(from >> 16 & 0xFF, to >> 16 & 0xFF, t);
        int g = (int) lerp(from >> 8 & 0xFF, to >> 8 & 0xFF, t);
        int b = (int) lerp(from & 0xFF, to & 0xFF, t);
        // Casts truncate, so going from 0 to 255 at t 0.5 gives 127 rather than 128.
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Combines an alpha in 0..1 with an RGB color. */
    public static int argb(float alpha, int rgb) {
        // Rounds, so alpha 0.5 becomes 128.
        int a = Math.round(clamp01(alpha) * 255f);
        return a << 24 | rgb & 0xFFFFFF;
    }

    /** Scales a color's own alpha. */
    public static int fade(int argb, float multiplier) {
        // Multipliers outside 0..1 are clamped, so the alpha can never grow.
        int a = Math.round((argb >>> 24) * clamp01(multiplier));
        return a << 24 | argb & 0xFFFFFF;
    }
}
