package dev.briratec.ui.clickgui;

import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import net.minecraft.class_332;

/**
 * Shared control drawing (the switch) and hit-testing used across the panel.
 */
public final class Controls {
    private Controls() {
    }

    /** A pill switch. */
    public static void drawSwitch(class_332 ctx, float x, float y, float w, float h, float on, float hover, float a) {
        // Off sits a step lighter when hovered, then eases into the accent as it turns on.
        int off = Anim.lerpColor(0xFF2A2A31, 0xFF33333B, hover);
        int track = Anim.lerpColor(off, 0xFF000000 | Theme.accent(), on);
        if (on > 0.01f) RoundRect.shadow(ctx, x, y, w, h, h / 2, 5, Theme.accent(0.35f * on * a));
        RoundRect.fill(ctx, x, y, w, h, h / 2, Anim.fade(track, a));
        float knob = h - 4;
        // With w = 24 and h = 12 the knob is 8 px and travels 12 px, from x + 2 when off to x + 14
        // when fully on.
        float kx = x + 2 + (w - 4 - knob) * on;
        int knobColor = Anim.lerpColor(0xFFB9B9C2, 0xFF141416, on);
        RoundRect.fill(ctx, kx, y + 2, knob, knob, knob / 2, Anim.fade(knobColor, a));
    }

    public static boolean inside(double mx, double my, float x, float y, float w, float h) {
        // Ranges are half-open, so two boxes sharing an edge never both claim the same point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
