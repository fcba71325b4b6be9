package dev.briratec.ui.render;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

/** Text helpers: applies the bold weight for heavier kinds and draws DISPLAY text at double
 * size by scaling the matrix stack. */
public final class UiText {
    public enum Kind { SMALL, REGULAR, BOLD, DISPLAY }
    /**
     * Used only for vertical centring. At centerY = 20, REGULAR starts at 16.5 and DISPLAY at 13.
     */
    private static final float CAP_HEIGHT = 7f;
    private UiText() {}

    /** Makes BOLD and DISPLAY text bold; other kinds are returned unchanged. */
    public static class_5250 style(class_5250 text, Kind kind) {
        return kind == Kind.BOLD || kind == Kind.DISPLAY
            ? text.method_27694(style -> style.method_10982(true))
            : text;
    }

    public static class_5250 literal(String text, Kind kind) { return style(class_2561.method_43470(text), kind); }

    public static class_5250 translatable(String key, Kind kind, Object... args) {
        return style(class_2561.method_43469(key, args), kind);
    }

    /** DISPLAY is drawn at twice the normal size; every other kind at 1. */
    public static float scale(Kind kind) { return kind == Kind.DISPLAY ? 2f : 1f; }

    public static float yForCenter(Kind kind, float centerY) {
        return centerY - CAP_HEIGHT * scale(kind) / 2f;
    }

    /** The renderer's text width multiplied by the kind's scale. */
    public static float width(class_327 renderer, class_2561 text, Kind kind) {
        return renderer.method_27525(text) * scale(kind);
    }

    /** Draws the text with a shadow at (x, y), scaled for its kind; nearly transparent colours
     * are skipped. */
    public static void draw(class_332 ctx, class_327 renderer, class_2561 text, float x, float y, int argb, Kind kind) {
        // The unsigned shift gives alpha as 0–255, so 0xFF alpha is not negative. Alpha below 5
        // draws nothing.
        if ((argb >>> 24) < 5) return;
        float scale = scale(kind);
        // Push and pop keep the translate and scale from leaking into later draws.
        ctx.method_51448().method_22903();
        // Translating before scaling keeps (x, y) as the top-left while the glyphs grow away from
        // it.
        ctx.method_51448().method_46416(x, y, 0f);
        if (scale != 1f) ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51439(renderer, text, 0, 0, argb, true);
        ctx.method_51448().method_22909();
    }
}
