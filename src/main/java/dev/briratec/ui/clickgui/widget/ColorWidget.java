/*
 * Holds the colour as hue, saturation and brightness for the picker while the setting stores
 * packed RGB. Each draw first calls syncFromSetting, which re-derives those values only when the
 * RGB has changed. Clicks toggle the row, start a square or hue drag, pick a preset or focus the
 * hex box. While a drag is in progress, mouseDragged recomputes RGB from the picker values and
 * writes it to the setting. mouseReleased ends the drag.
 */
package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.ColorSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.clickgui.TextBox;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.UiText;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * RGB color setting: a swatch + hex row that expands into a picker (saturation/brightness square,
 * hue strip, presets, hex box). Dragging the square/strip registers with {@link GuiContext}.
 * Editing the hex box writes valid values to the setting immediately; the box re-syncs whenever
 * the setting changes elsewhere, guarded by {@link #syncedRgb}.
 */
final class ColorWidget extends SettingWidget<ColorSetting> implements GuiContext.DragTarget {
    private static final float PICKER = 64f;
    private static final float SQUARE = 58f;
    private static final float HUE_W = 8f;
    private static final float SWATCH = 12f;

    private final TextBox hexBox;
    private boolean open;
    private float openAnim;
    private float hue, sat, bri;
    /**
     * -1 differs from any non-negative rgb, so the first sync always runs.
     */
    private int syncedRgb = -1;
    /**
     * Set by mouseClicked and cleared only by mouseReleased.
     */
    private int dragMode; // 0 none, 1 square, 2 hue

    ColorWidget(ColorSetting setting, GuiContext gui) {
        super(setting, gui);
        // The filter lets through only '#' and hexadecimal digits.
        this.hexBox = new TextBox(gui, 7, ch -> ch == '#' || Character.digit(ch, 16) >= 0, null, null)
                .onChange(text -> {
                    int argb = ColorSetting.parseHex(text);
                    // Negative parse results are not written, so text that does not parse leaves
                    // the setting unchanged.
                    if (argb >= 0) setting.set(argb);
                });
    }

    /**
     * The row grows by up to 70 px as the picker opens.
     */
    @Override public float height() { return ROW + openAnim * 70f; }

    /** Re-derives hue/sat/bri when the setting's rgb changed since we last looked. */
    private void syncFromSetting() {
        int rgb = setting.rgb();
        if (rgb == syncedRgb) return;
        syncedRgb = rgb;
        if (dragMode == 0) { // mid-drag the picker values are the source, so keep them
            // Example: 0x3366CC splits into the channels 0x33, 0x66 and 0xCC before conversion.
            float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, null);
            if (hsb[1] > 0.001f && hsb[2] > 0.001f) hue = hsb[0]; // keep hue at grays / black
            sat = hsb[1];
            bri = hsb[2];
        }
        // Text is not replaced while the box is focused, so the user's typing is kept.
        if (!hexBox.isFocused()) hexBox.setTextSilently(setting.hex());
    }

    @Override
    protected void draw(class_332 ctx, class_327 tr, int mouseX, int mouseY, float dt, float a) {
        syncFromSetting();
        openAnim = Anim.approach(openAnim, open ? 1f : 0f, 14f * gui.animationSpeed(), dt);
        drawLabel(ctx, tr, a);

        // Swatch + hex readout, right-aligned on the label row.
        float sx = x + w - SWATCH * 2, sy = y + 4f;
        RoundRect.shadow(ctx, sx, sy, SWATCH * 2, SWATCH - 2, 3f, 5f, Anim.argb(0.40f * a, setting.rgb()));
        RoundRect.fill(ctx, sx, sy, SWATCH * 2, SWATCH - 2, 3f, Anim.argb(a, setting.rgb()));
        RoundRect.outline(ctx, sx, sy, SWATCH * 2, SWATCH - 2, 3f, 1f, Anim.argb(0.25f * a, 0xFFFFFF));
        class_2561 hex = class_2561.method_43470(setting.hex());
        UiText.draw(ctx, tr, hex, sx - 6f - tr.method_27525(hex), UiText.yForCenter(UiText.Kind.REGULAR, y + 9f),
                Anim.argb(a, Palette.TEXT_FAINT), UiText.Kind.REGULAR);

        // The picker fades by both the row opacity and the open progress.
        if (openAnim > 0.02f) drawPicker(ctx, tr, dt, a * openAnim);
    }

    private void drawPicker(class_332 ctx, class_327 tr, float dt, float a) {
        float px = x, py = y + ROW + 4f;

        // Saturation/brightness square.
        int full = Color.HSBtoRGB(hue, 1f, 1f) & 0xFFFFFF;
        RoundRect.fillCorners(ctx, px, py, SQUARE, SQUARE, 3f,
                Anim.argb(a, 0xFFFFFF), Anim.argb(a, full), Anim.argb(a, full), Anim.argb(a, 0xFFFFFF));
        // A second fill from transparent to black is layered over the colour gradient.
        RoundRect.fill(ctx, px, py, SQUARE, SQUARE, 3f, 0x00000000, Anim.argb(a, 0x000000));
        RoundRect.outline(ctx, px, py, SQUARE, SQUARE, 3f, 1f, Anim.argb(0.15f * a, 0xFFFFFF));
        // Saturation maps to x and inverted brightness to y. Example: sat 0.5 and bri 0.25 place
        // the marker at px + 29, py + 43.5.
        float markX = px + sat * SQUARE, markY = py + (1f - bri) * SQUARE;
        RoundRect.outline(ctx, markX - 3.5f, markY - 3.5f, 7f, 7f, 3.5f, 1.5f, Anim.argb(a, 0xFFFFFF));

        // Hue strip as 6 gradient segments.
        float hx = px + SQUARE + 6f;
        for (int i = 0; i < 6; i++) {
            int c1 = Color.HSBtoRGB(i / 6f, 1f, 1f) & 0xFFFFFF;
            int c2 = Color.HSBtoRGB((i + 1) / 6f, 1f, 1f) & 0xFFFFFF;
            // Each segment spans one sixth of the hue circle, about 9.67 px tall, and is extended
            // by 0.6 px so it overlaps the next one.
            RoundRect.fill(ctx, hx, py + i * SQUARE / 6f, HUE_W, SQUARE / 6f + 0.6f, 0f,
                    Anim.argb(a, c1), Anim.argb(a, c2));
        }
        float hy = py + hue * SQUARE;
        RoundRect.outline(ctx, hx - 1.5f, hy - 2f, HUE_W + 3f, 4f, 2f, 1.2f, Anim.argb(a, 0xFFFFFF));

        // Presets + hex box.
        float px2 = hx + HUE_W + 10f, py2 = py;
        int[] presets = setting.presets();
        for (int i = 0; i < presets.length; i++) {
            // Presets are laid out 16 px apart. mouseClicked repeats the same positions for its
            // hit test.
            float cx = px2 + i * (SWATCH + 4f);
            // A preset is outlined only when it matches the current RGB exactly.
            boolean sel = presets[i] == setting.rgb();
            RoundRect.fill(ctx, cx, py2, SWATCH, SWATCH, SWATCH / 2f, Anim.argb(a, presets[i]));
            if (sel) RoundRect.outline(ctx, cx - 2f, py2 - 2f, SWATCH + 4f, SWATCH + 4f, SWATCH / 2f + 2f,
                    1f, Anim.argb(a, 0xFFFFFF));
        }
        UiText.draw(ctx, tr, class_2561.method_43470("HEX"), px2, UiText.yForCenter(UiText.Kind.REGULAR, py + 28f),
                Anim.argb(a, Palette.TEXT_FAINT), UiText.Kind.REGULAR);
        hexBox.render(ctx, tr, px2, py + 36f, 66f, 16f, dt, a);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        if (Controls.inside(mx, my, x, y, w, ROW)) {
            open = !open;
            gui.playClick();
            return true;
        }
        // Everything below the label row responds only once the picker is at least 0.9 open.
        if (openAnim < 0.9f) return false; // picker fully open only

        float px = x, py = y + ROW + 4f;
        float hx = px + SQUARE + 6f;
        // Both the square and the strip accept clicks up to 2 px outside their drawn edges.
        if (Controls.inside(mx, my, px - 2f, py - 2f, SQUARE + 4f, SQUARE + 4f)) {
            dragMode = 1;
        } else if (Controls.inside(mx, my, hx - 2f, py - 2f, HUE_W + 4f, SQUARE + 4f)) {
            dragMode = 2;
        }
        if (dragMode != 0) {
            gui.startDrag(this);
            // Applying the drag at once makes a plain click set the colour without any mouse
            // movement.
            mouseDragged(mx, my); // apply immediately
            return true;
        }
        float px2 = hx + HUE_W + 10f;
        int[] presets = setting.presets();
        for (int i = 0; i < presets.length; i++) {
            if (Controls.inside(mx, my, px2 + i * (SWATCH + 4f), py, SWATCH, SWATCH)) {
                setting.set(presets[i]);
                gui.playClick();
                return true;
            }
        }
        if (hexBox.contains(mx, my)) {
            hexBox.click();
            return true;
        }
        return false;
    }

    @Override
    public void mouseDragged(double mx, double my) {
        float py = y + ROW + 4f;
        if (dragMode == 1) {
            // Example: with the mouse 29 px right of x and 14.5 px below py, sat becomes 0.5 and
            // bri becomes 0.75.
            sat = Anim.clamp01((float) (mx - x) / SQUARE);
            bri = 1f - Anim.clamp01((float) (my - py) / SQUARE);
        } else if (dragMode == 2) {
            // Hue is limited to the range 0 to 0.999.
            hue = Math.min(0.999f, Anim.clamp01((float) (my - py) / SQUARE));
        } else {
            return;
        }
        // The next sync sees the new RGB but keeps hue, sat and bri while dragMode is non-zero, so
        // the picker is not overwritten by rounded values.
        setting.set(Color.HSBtoRGB(hue, sat, bri) & 0xFFFFFF);
    }

    @Override
    public void mouseReleased() {
        // Because syncedRgb already matches the dragged colour, the picker values stay as dragged
        // until the RGB changes elsewhere.
        dragMode = 0;
    }
}
