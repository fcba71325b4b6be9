package dev.briratec.render;

import dev.briratec.ui.Theme;

import java.awt.Color;

/**
 * Shared colour helper for the world effects - a static/rainbow base colour plus
 * a gentle time-based pulse and shimmer.
 */
public final class FxColor {

    private FxColor() {
    }

    /** Seconds, looping so float precision stays good while effects animate. */
    public static float seconds() {
        // Wraps every 1000 s, so the time value stays small enough for float precision. Effects
        // jump once at each wrap.
        return (System.nanoTime() % 1_000_000_000_000L) / 1_000_000_000F;
    }

    /**
     * The colour to tint an effect: the fixed {@code rgb} colour, or an animating hue for
     * rainbow. A non-rainbow colour is used exactly as selected.
     */
    public static int baseColor(int rgb, boolean rainbow, double speed, float phase) {
        if (!rainbow) return rgb;
        // At speed 1 the hue cycles every 1/0.12 ≈ 8.3 s. Masking drops the alpha byte that
        // HSBtoRGB fills.
        float hue = (float) ((seconds() * 0.12D * speed + phase) % 1.0F);
        return Color.HSBtoRGB(hue, 0.62F, 1F) & 0xFFFFFF;
    }

    /** Eased alpha pulse in [0.45, 1], offset by {@code phase}. */
    public static float pulse(double speed, float phase) {
        // 0.725 ± 0.275 spans [0.45, 1]. At speed 1 one period is 1/0.7 ≈ 1.43 s.
        return 0.725F + 0.275F * (float) Math.sin(seconds() * Math.PI * 1.4D * speed + phase);
    }

    /** Blend {@code rgb} toward white for a moving highlight shimmer. */
    public static int shimmer(int rgb, double speed, float phase) {
        // At its peak, t = 1 moves the colour 38% of the way to white.
        float t = 0.5F + 0.5F * (float) Math.sin(seconds() * Math.PI * 1.8D * speed + phase);
        return Theme.mix(rgb, 0xFFFFFF, 0.38F * t);
    }
}
