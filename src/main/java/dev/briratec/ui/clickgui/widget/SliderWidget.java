/*
 * Edits a number setting by dragging along a track. The label and formatted value share the first
 * line, and the track and knob sit 18 units lower. A left click near the track flags dragging,
 * registers with gui.startDrag and applies the click position at once. mouseDragged maps the
 * cursor x to a fraction of the width, and mouseReleased clears the flag. The drawn fraction eases
 * toward setting.fraction(), faster while dragging, and the active blend tints the value and grows
 * the knob.
 */
package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.UiText;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Two rows: name + value, then a 3px track with an accent fill to a glowing knob. */
final class SliderWidget extends SettingWidget<NumberSetting> implements GuiContext.DragTarget {
    /**
     * Covers the 18-unit offset, the 3-unit track and room for the knob and its glow.
     */
    private static final float HEIGHT = 26f;
    private static final float TRACK_Y = 18f;

    /**
     * Seeded from the setting so a newly created slider does not animate in from 0.
     */
    private float shownFraction;
    private boolean dragging;
    /**
     * Eases 0..1 while dragging or hovered past halfway; it drives the value tint, the knob size
     * (7 to 8.5) and the glow radius.
     */
    private float active;

    SliderWidget(NumberSetting setting, GuiContext gui) {
        super(setting, gui);
        shownFraction = setting.fraction();
    }

    @Override public float height() { return HEIGHT; }

    @Override
    protected void draw(class_332 ctx, class_327 tr,
                        int mouseX, int mouseY, float dt, float alpha) {
        // The rate is 40 while dragging so the knob tracks the cursor closely, otherwise 16 for
        // external changes.
        shownFraction = Anim.approach(shownFraction, setting.fraction(), dragging ? 40f : 16f, dt);
        active = Anim.approach(active, dragging || hover > 0.5f ? 1f : 0f, 14f, dt);

        drawLabel(ctx, tr, alpha);

        // Live value readout, right-aligned, accent-tinted while interacting.
        class_2561 value = class_2561.method_43470(setting.format());
        float valueW = tr.method_27525(value);
        UiText.draw(ctx, tr, value, x + w - valueW, UiText.yForCenter(UiText.Kind.REGULAR, y + 9f - 2f),
                Anim.argb(alpha, Theme.mix(Palette.TEXT, Theme.accentLight(), active)), UiText.Kind.REGULAR);

        float ty = y + TRACK_Y;
        RoundRect.fill(ctx, x, ty, w, 3f, 1.5f, Anim.argb(0.12f * alpha, 0xFFFFFF));
        // A floor of 3 keeps a rounded cap visible when the fraction is 0.
        float fillW = Math.max(3f, w * shownFraction);
        RoundRect.fillHorizontal(ctx, x, ty, fillW, 3f, 1.5f,
                Theme.accent(0.7f * alpha), Theme.accent(alpha));

        // Knob, with a soft accent glow while active.
        float knob = 7f + active * 1.5f;
        // The knob is centred on the fraction point. With w = 100, fraction 0.25 and knob 7, kx =
        // x + 25 − 3.5.
        float kx = x + w * shownFraction - knob / 2f;
        float ky = ty + 1.5f - knob / 2f;
        RoundRect.shadow(ctx, kx, ky, knob, knob, knob / 2f, 4f + active * 2f, Theme.accent(0.45f * alpha));
        RoundRect.fill(ctx, kx, ky, knob, knob, knob / 2f, Anim.argb(alpha, 0xF4F4F6));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hit box reaches 3 units past each end of the track and spans 6 above to 9 below its
        // top, easier to hit than the 3-unit track.
        if (button == 0 && Controls.inside(mouseX, mouseY, x - 3f, y + TRACK_Y - 6f, w + 6f, 15f)) {
            dragging = true;
            gui.startDrag(this);
            // The first value is applied at the click position without waiting for motion.
            mouseDragged(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override public void mouseDragged(double mouseX, double mouseY) {
        // Uses x and w from the last render. With x = 10, w = 100 and the cursor at 60, the
        // fraction is 0.5; a cursor past either end yields a value outside 0..1.
        setting.setFraction((mouseX - x) / w);
    }

    /**
     * Returning to the slower easing rate is the only effect; the setting keeps its last dragged
     * value.
     */
    @Override public void mouseReleased() { dragging = false; }
}
