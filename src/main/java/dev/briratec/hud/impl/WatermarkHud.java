/*
 * A centred top-of-screen HUD panel showing a logo, a three-coloured wordmark, the local player's
 * ping and the frame rate. The update hook polls both readings and rebuilds their text objects
 * only when the number differs from the cached one. Draw and the width calculation then reuse
 * those cached texts every frame. Width comes from contentWidth, which must add up exactly the
 * advances that draw makes while walking its x cursor left to right. Changing a gap, slot or
 * divider in one place but not the other makes the panel too wide or clips the last value.
 */
package dev.briratec.hud.impl;

import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * Watermark: logo, "BriraTec.cc" wordmark, then ping and fps separated by
 * hairline dividers.
 *
 * <p>The two counter texts are only rebuilt when their value actually changes.
 */
public final class WatermarkHud extends HudModule {

    /**
     * The wordmark is kept as three texts because draw colours each part differently and moves the
     * cursor by each part's measured width.
     */
    private static final class_2561 NAME_FIRST = class_2561.method_43470("Brira");
    private static final class_2561 NAME_SECOND = class_2561.method_43470("Tec");
    private static final class_2561 NAME_DOMAIN = class_2561.method_43470(".cc");

    /**
     * Panel height, and the span within which the logo, the text baseline and the dividers are
     * centred.
     */
    private static final float HEIGHT = 18f;
    private static final float PAD = 7f;
    private static final float GAP = 8f;
    /**
     * Logo square size. Draw centres it vertically, so in an 18-high panel it sits 3.5 below the
     * top.
     */
    private static final float LOGO = 11f;

    /** Cached metrics, refreshed on change only. */
    private int ping = -1;
    /**
     * Starting at -1 makes the first update rebuild the ping text for any non-negative reading,
     * including the 0 used when there is no connection. The same holds for fps whenever its
     * reading is not -1.
     */
    private int fps = -1;
    private class_2561 pingValue = class_2561.method_43473();
    private class_2561 fpsValue = class_2561.method_43473();

    private static final class_2561 MS = class_2561.method_43470(" ms");
    private static final class_2561 FPS = class_2561.method_43470(" FPS");

    public WatermarkHud() {
        super("watermark", true);
    }

    @Override
    protected void update(class_310 mc, float dt) {
        // Ping stays 0 when there is no player, no connection, or no list entry for the player's
        // UUID.
        int currentPing = 0;
        if (mc.field_1724 != null && mc.method_1562() != null) {
            class_640 info = mc.method_1562().method_2871(mc.field_1724.method_5667());
            if (info != null) currentPing = info.method_2959();
        }
        // Rebuilding only on change means a steady reading allocates no new text objects per
        // update.
        if (currentPing != ping) {
            ping = currentPing;
            pingValue = class_2561.method_43470(Integer.toString(ping));
        }

        int currentFps = mc.method_47599();
        if (currentFps != fps) {
            fps = currentFps;
            fpsValue = class_2561.method_43470(Integer.toString(fps));
        }
    }

    private float contentWidth(class_310 mc) {
        class_327 tr = mc.field_1772;
        // Widths are measured from the cached texts, so the panel resizes as soon as a counter
        // gains or loses a digit.
        float name = tr.method_27525(NAME_FIRST) + tr.method_27525(NAME_SECOND) + tr.method_27525(NAME_DOMAIN);
        float pingW = tr.method_27525(pingValue) + tr.method_27525(MS);
        float fpsW = tr.method_27525(fpsValue) + tr.method_27525(FPS);
        // logo slot | name | gap + div + gap + pingW | gap + div + gap + fpsW
        return 16f + name + GAP * 2f + 1f + pingW + GAP * 2f + 1f + fpsW;
    }

    @Override
    protected float width(class_310 mc) {
        // Adds PAD on both sides (2 × 7).
        return contentWidth(mc) + 14f;
    }

    @Override
    protected float height(class_310 mc) {
        return HEIGHT;
    }

    @Override
    protected float defaultX(int screenW, int screenH, float w, float h) {
        // Centred horizontally by default. defaultY below places it 5 below the top edge.
        return (screenW - w) / 2f;
    }

    @Override
    protected float defaultY(int screenW, int screenH, float w, float h) {
        return 5f;
    }

    @Override
    protected void draw(class_332 ctx, class_310 mc, float x, float y, float alpha, float dt, float tickDelta) {
        class_327 tr = mc.field_1772;
        // Recomputed each frame from the cached texts, so the panel always matches what is drawn
        // below.
        float w = width(mc);
        HudStyle.panel(ctx, x, y, w, HEIGHT, 9f, alpha);

        // Every text piece shares one baseline, so the wordmark and counters line up on the
        // panel's vertical centre.
        float textY = UiText.yForCenter(UiText.Kind.REGULAR, y + HEIGHT / 2f);
        float cx = x + PAD;

        // Logo — white, tinted a touch with the accent.
        Sprites.LOGO.draw(ctx, 0, cx, y + (HEIGHT - LOGO) / 2f, LOGO,
                Anim.argb(alpha, Theme.mix(Theme.accent(), 0xFFFFFF, 0.12f)));
        // The 16-wide logo slot holds the 11-wide logo plus spacing. It must match the 16f at the
        // start of contentWidth's sum.
        cx += 16f;

        // Wordmark: "Brira" light, "Tec" in accent, ".cc" muted.
        UiText.draw(ctx, tr, NAME_FIRST, cx, textY, Anim.argb(alpha, Palette.TEXT), UiText.Kind.REGULAR);
        cx += tr.method_27525(NAME_FIRST);
        UiText.draw(ctx, tr, NAME_SECOND, cx, textY, Theme.accent(alpha), UiText.Kind.REGULAR);
        cx += tr.method_27525(NAME_SECOND);
        UiText.draw(ctx, tr, NAME_DOMAIN, cx, textY, Anim.argb(alpha, Palette.TEXT_MUTED), UiText.Kind.REGULAR);
        // This trailing GAP, plus divider's own 1 + GAP, gives the "gap + div + gap" that
        // contentWidth counts before each value.
        cx += tr.method_27525(NAME_DOMAIN) + GAP;

        // Ping | fps
        cx = divider(ctx, cx, y, alpha);
        cx = value(ctx, tr, pingValue, MS, cx, textY, alpha);
        cx += GAP;
        cx = divider(ctx, cx, y, alpha);
        // The returned x is unused because fps is the last element.
        value(ctx, tr, fpsValue, FPS, cx, textY, alpha);
    }

    private float divider(class_332 ctx, float cx, float y, float alpha) {
        // Draws a 1-wide hairline inset 5 from top and bottom (8 tall in an 18 panel), white at
        // 14% of the panel alpha.
        RoundRect.fill(ctx, cx, y + 5f, 1f, HEIGHT - 10f, 0f, Anim.argb(0.14f * alpha, 0xFFFFFF));
        return cx + 1f + GAP;
    }

    private float value(class_332 ctx, class_327 tr, class_2561 number, class_2561 unit, float cx, float textY, float alpha) {
        // The number uses the full text colour and the unit is muted. Returns the x just past the
        // unit so the caller can continue the row.
        UiText.draw(ctx, tr, number, cx, textY, Anim.argb(alpha, Palette.TEXT), UiText.Kind.REGULAR);
        cx += tr.method_27525(number);
        UiText.draw(ctx, tr, unit, cx, textY, Anim.argb(alpha, Palette.TEXT_MUTED), UiText.Kind.REGULAR);
        return cx + tr.method_27525(unit);
    }
}
