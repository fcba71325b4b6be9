/*
 * Draws a keystrokes panel: W on top, A S D below, then the left and right mouse buttons, then a
 * full-width spacebar. update polls four movement bindings and field_1903 through the client
 * options, and reads the mouse buttons directly from GLFW. It eases each key's press value toward
 * 0 or 1 and caches the CPS strings from ClickCounter. draw lays out the rows and calls key for
 * each one; key squashes, tints and labels it from its press value. The four movement labels
 * follow the current bindings through a small cache.
 */
package dev.briratec.hud.impl;

import dev.briratec.hud.ClickCounter;
import dev.briratec.hud.HudModule;
import dev.briratec.setting.BoolSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.UiText;

import java.util.Locale;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/** WASD movement keys above spacebar and live mouse-button CPS indicators. */
public final class KeystrokesHud extends HudModule {
    private static final float KEY = 20f, GAP = 2f, SPACE_H = 12f, WIDTH = 64f;
    /**
     * When CPS is shown, the mouse row grows by 5 px to fit the smaller detail line under the
     * label.
     */
    private static final float MOUSE_KEY_CPS = KEY + GAP + 5f;
    private static final float CPS_SCALE = 0.75f;

    public final BoolSetting showCps = add(new BoolSetting("show_cps", true));

    // Per key animation: [w, a, s, d, lmb, rmb, space].
    private final float[] pressAnim = new float[7];
    /**
     * Starting at -1 makes a first reading of 0 count as a change, so the CPS text gets built.
     */
    private final int[] cps = {-1, -1};
    private final String[] cpsText = {"", ""};

    public KeystrokesHud() {
        super("keystrokes", false);
    }

    @Override
    protected void update(class_310 client, float dt) {
        long window = client.method_22683().method_4490();
        animate(0, client.field_1690.field_1894.method_1434(), dt);
        animate(1, client.field_1690.field_1913.method_1434(), dt);
        animate(2, client.field_1690.field_1881.method_1434(), dt);
        animate(3, client.field_1690.field_1849.method_1434(), dt);
        animate(4, GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS, dt);
        animate(5, GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS, dt);
        animate(6, client.field_1690.field_1903.method_1434(), dt);
        // The string is rebuilt only when the count changes, so the same CPS value does not
        // allocate a new string every frame.
        for (int button = 0; button < 2; button++) {
            int value = ClickCounter.cps(button);
            if (value != cps[button]) {
                cps[button] = value;
                cpsText[button] = value + " CPS";
            }
        }
    }

    /**
     * The approach rate is 30 when pressed and 12 when released, so a key lights up in roughly a
     * third of the time it takes to fade.
     */
    private void animate(int index, boolean down, float dt) {
        // Presses animate in faster than releases fade out.
        pressAnim[index] = Anim.approach(pressAnim[index], down ? 1f : 0f, down ? 30f : 12f, dt);
    }

    private float mouseKeyHeight() {
        return showCps.isOn() ? MOUSE_KEY_CPS : KEY;
    }

    @Override protected float width(class_310 client) { return WIDTH; }

    // W row, A S D row, mouse keys row, space row.
    @Override protected float height(class_310 client) { return KEY * 2f + mouseKeyHeight() + GAP * 3f + SPACE_H; }

    @Override protected float defaultX(int screenW, int screenH, float w, float h) { return 6f; }

    @Override protected float defaultY(int screenW, int screenH, float w, float h) { return 30f; }

    @Override
    protected void draw(class_332 ctx, class_310 client, float x, float y, float alpha, float dt, float tickDelta) {
        class_327 tr = client.field_1772;
        float row2 = y + KEY + GAP;
        float row3 = row2 + KEY + GAP;
        float row4 = row3 + mouseKeyHeight() + GAP;
        // half is 31, so two mouse keys and the 2 px gap fill the 64 px width exactly.
        float half = (WIDTH - GAP) / 2f;
        boolean withCps = showCps.isOn();

        // W is placed at x+22, above the middle key of the A S D row.
        key(ctx, tr, x + KEY + GAP, y, KEY, KEY, label(0, client.field_1690.field_1894), null, pressAnim[0], alpha);
        key(ctx, tr, x, row2, KEY, KEY, label(1, client.field_1690.field_1913), null, pressAnim[1], alpha);
        key(ctx, tr, x + KEY + GAP, row2, KEY, KEY, label(2, client.field_1690.field_1881), null, pressAnim[2], alpha);
        key(ctx, tr, x + (KEY + GAP) * 2f, row2, KEY, KEY, label(3, client.field_1690.field_1849), null, pressAnim[3], alpha);
        key(ctx, tr, x, row3, half, mouseKeyHeight(), "LMB", withCps ? cpsText[0] : null, pressAnim[4], alpha);
        key(ctx, tr, x + half + GAP, row3, half, mouseKeyHeight(), "RMB", withCps ? cpsText[1] : null, pressAnim[5], alpha);
        key(ctx, tr, x, row4, WIDTH, SPACE_H, null, null, pressAnim[6], alpha);
    }

    /** The key's actual bound name (W/A/S/D track custom binds), refreshed cheaply when it changes. */
    private String label(int index, class_304 binding) {
        String boundKey = binding.method_1428();
        // labelKeys starts as null, so the first call always builds a label; after that, a rebind
        // is noticed by comparing strings.
        if (!boundKey.equals(labelKeys[index])) {
            labelKeys[index] = boundKey;
            labels[index] = keyLabel(boundKey, binding);
        }
        return labels[index];
    }

    /**
     * A single letter or digit, such as "key.keyboard.w", becomes "W". Anything else falls back to
     * the binding's display text from method_16007.
     */
    private static String keyLabel(String translationKey, class_304 binding) {
        String prefix = "key.keyboard.";
        if (translationKey.startsWith(prefix)) {
            String name = translationKey.substring(prefix.length());
            if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
                return name.toUpperCase(Locale.ROOT);
            }
        }
        return binding.method_16007().getString();
    }

    /**
     * Four entries each, covering only the W, A, S and D keys.
     */
    private final String[] labelKeys = new String[4], labels = new String[4];

    private static void key(class_332 ctx, class_327 tr, float x, float y, float w, float h,
                            String label, String detail, float press, float alpha) {
        // A full press shrinks the key to 95%, and kx and ky re-center it inside its original box.
        float scale = 1f - 0.05f * press; // press-in squash
        float kw = w * scale, kh = h * scale;
        float kx = x + (w - kw) / 2f, ky = y + (h - kh) / 2f;
        RoundRect.shadow(ctx, kx, ky + 1.5f, kw, kh, 5f, 5f, Anim.argb(0.30f * alpha, 0));
        if (press > 0.01f) {
            RoundRect.shadow(ctx, kx, ky, kw, kh, 5f, 6f, Theme.accent(0.35f * press * alpha));
        }
        // Both gradient ends blend from dark grey toward the accent colors as press rises; the OR
        // sets the high alpha bits on the accent colors.
        int top = Anim.lerpColor(0xC817171B, 0xF0000000 | Theme.accent(), press);
        int bottom = Anim.lerpColor(0xC80F0F12, 0xF0000000 | Theme.accentDeep(), press);
        RoundRect.fill(ctx, kx, ky, kw, kh, 5f, Anim.fade(top, alpha), Anim.fade(bottom, alpha));
        RoundRect.outline(ctx, kx, ky, kw, kh, 5f, 1f,
            Anim.fade(Anim.lerpColor(0x14FFFFFF, Theme.accent(0.90f), press), alpha));
        // Text shifts from light to dark as the key fills, so it stays readable on the accent
        // color. The alpha byte is stripped so that Anim.argb can apply alpha.
        int textColor = Anim.lerpColor(0xFFE8E8EC, 0xFF111114, press) & 0xFFFFFF;
        if (label == null) {
            // No glyph (spacebar): center a small bar instead of text.
            float lw = Math.min(26f, kw * 0.4f);
            RoundRect.fill(ctx, kx + (kw - lw) / 2f, ky + kh / 2f - 0.75f, lw, 1.5f, 0.75f,
                Anim.argb(0.85f * alpha, textColor));
            return;
        }
        // Skips the text when it would be almost invisible; the spacebar bar above has already
        // been drawn by this point.
        if (alpha <= 0.03f) return;
        boolean lit = press > 0.5f;
        // Labels wider than the key minus a 4 px margin are trimmed to fit.
        String text = tr.method_1727(label) > kw - 4f ? tr.method_27523(label, (int) (kw - 4f)) : label;
        // With a detail line, the label moves up 4 px to make room for it.
        float labelCenter = detail == null ? ky + kh / 2f : ky + kh / 2f - 4f;
        // The shadow is drawn only while the key is not lit, since the text is dark once press
        // passes 0.5.
        drawCentered(ctx, tr, text, kx + kw / 2f, UiText.yForCenter(UiText.Kind.REGULAR, labelCenter), 1f, Anim.argb(alpha, textColor), !lit);
        if (detail != null) {
            int detailColor = lit ? Theme.mix(0x111114, Theme.accent(), 0.35f) : Palette.TEXT_MUTED;
            // With CPS_SCALE 0.75 the detail baseline is 3.375 px above ky + kh/2 + 6.
            float detailY = ky + kh / 2f + 6f - 3.5f * CPS_SCALE;
            drawCentered(ctx, tr, detail, kx + kw / 2f, detailY, CPS_SCALE, Anim.argb(alpha, detailColor), false);
        }
    }

    private static void drawCentered(class_332 ctx, class_327 tr, String text, float centerX, float y,
                                     float scale, int argb, boolean shadow) {
        // The width is measured after scaling, so centering uses the size the text will actually
        // take on screen.
        float w = tr.method_1727(text) * scale;
        // Push and pop keep this translate and scale from leaking into later drawing. The scale is
        // applied after the translate, so the text shrinks from its left edge at the computed
        // spot.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(centerX - w / 2f, y, 0f);
        if (scale != 1f) ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51433(tr, text, 0, 0, argb, shadow);
        ctx.method_51448().method_22909();
    }
}
