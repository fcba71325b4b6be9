/*
 * Shows a setting row with its label and a right-aligned button sized to the setting's button
 * text. Clicking the button plays a click sound, runs the setting and flashes a press highlight
 * that fades over later frames.
 */
package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.ActionSetting;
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

final class ActionWidget extends SettingWidget<ActionSetting> {
    /**
     * Button bounds are recomputed on each draw and read by mouseClicked, and press is a flash
     * value between 0 and 1.
     */
    private float buttonX, buttonW, buttonHover, press;

    ActionWidget(ActionSetting setting, GuiContext gui) { super(setting, gui); }

    @Override public float height() { return ROW; }

    @Override
    protected void draw(class_332 ctx, class_327 tr, int mouseX, int mouseY, float dt, float a) {
        drawLabel(ctx, tr, a);
        class_2561 text = setting.buttonText();
        buttonW = tr.method_27525(text) + 16f;
        // The button is flush with the row's right edge and 16 px wider than its text.
        buttonX = x + w - buttonW;
        boolean hover = Controls.inside(mouseX, mouseY, buttonX, y, buttonW, ROW);
        buttonHover = Anim.approach(buttonHover, hover ? 1f : 0f, 14f, dt);
        // press is set to 1 on click and decays toward 0 at rate 10 each frame.
        press = Anim.approach(press, 0f, 10f, dt);

        // Example: with full hover and a fresh press, the fill alpha is (0.12 + 0.12 + 0.30) × a =
        // 0.54a.
        RoundRect.fill(ctx, buttonX, y + 1, buttonW, 16f, 5f,
                Theme.accent((0.12f + 0.12f * buttonHover + 0.30f * press) * a));
        RoundRect.outline(ctx, buttonX, y + 1, buttonW, 16f, 5f, 1f,
                Theme.accent((0.40f + 0.45f * buttonHover) * a));
        UiText.draw(ctx, tr, text, buttonX + 8f, UiText.yForCenter(UiText.Kind.REGULAR, y + 9f),
                Anim.argb(a, Theme.mix(Palette.TEXT, Theme.accentLight(), buttonHover)), UiText.Kind.REGULAR);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only button 0 counts, and only inside the button bounds stored by the last draw, so a
        // click before any draw can't hit it.
        if (button != 0 || !Controls.inside(mx, my, buttonX, y, buttonW, ROW)) return false;
        press = 1f;
        gui.playClick();
        setting.run();
        return true;
    }
}
