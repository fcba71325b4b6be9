package dev.briratec.ui;

import dev.briratec.ui.anim.Anim;

/** The current accent color, faded smoothly when it changes. */
public final class Theme {

    /** The fade between accents, in seconds. */
    private static final float DURATION = 0.45f;

    private static int from = Palette.DEFAULT_ACCENT;
    private static int to = Palette.DEFAULT_ACCENT;
    private static long changedAt;

    private Theme() { }

    /** With {@code instant} the new accent applies at once, without a fade. */
    public static void setAccent(int rgb, boolean instant) {
        // Strips alpha so comparisons with to see plain RGB.
        rgb &= 0xFFFFFF;

        if (instant) {
            from = rgb;
            to = rgb;
            return;
        }

        // Asking again for the current target does not restart the fade.
        if (rgb == to)
            return;

        // Starts from the color shown right now, so a change mid-fade continues without a jump.
        from = accent();
        to = rgb;
        changedAt = System.nanoTime();
    }

    public static int accent() {
        if (from == to)
            return to;

        // For example, 0.225 s after a change, progress is 0.5.
        float progress = (System.nanoTime() - changedAt) / 1_000_000_000f / DURATION;

        if (progress >= 1f) {
            // Ends the fade so that later calls return early.
            from = to;
            return to;
        }

        return mix(from, to, Anim.easeOutCubic(progress));
    }

    /** An accent tint carrying its own alpha. */
    public static int accent(float alpha) {
        return Anim.argb(alpha, accent());
    }

    public static int accentLight() {
        return mix(accent(), 0xFFFFFF, 0.3f);
    }

    public static int accentDeep() {
        return mix(accent(), 0x000000, 0.2f);
    }

    /** A surface color mixed toward the accent by {@code amount}. */
    public static int tintedSurface(int surface, float amount) {
        return mix(surface, accent(), amount);
    }

    public static int mix(int rgbA, int rgbB, float t) {
        // Opaque alpha is forced in for lerpColor and masked off afterwards, so the result stays
        // 0xRRGGBB.
        return Anim.lerpColor(0xFF000000 | rgbA, 0xFF000000 | rgbB, t) & 0xFFFFFF;
    }
}
