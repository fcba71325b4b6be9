/*
 * Shows a settings row with a label and a right-aligned switch whose knob position eases toward
 * the setting's on/off state. A button-0 click anywhere in the row toggles the setting.
 */
package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.BoolSetting;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;

import net.minecraft.class_327;
import net.minecraft.class_332;

final class BoolWidget extends SettingWidget<BoolSetting> {
    private float on;

    BoolWidget(BoolSetting setting, GuiContext gui) {
        super(setting, gui);
        // Starts at the current value, so the switch does not animate when first shown.
        this.on = setting.isOn() ? 1f : 0f;
    }

    @Override public float height() { return ROW; }

    @Override
    protected void draw(class_332 ctx, class_327 tr, int mouseX, int mouseY, float dt, float a) {
        // The switch eases toward the setting itself, not toward this widget's clicks, so changes
        // made elsewhere also animate.
        on = Anim.approach(on, setting.isOn() ? 1f : 0f, 16f * gui.animationSpeed(), dt);
        drawLabel(ctx, tr, a);
        float tw = 20f, th = 10f;
        Controls.drawSwitch(ctx, x + w - tw, y + 4f, tw, th, on, hover, a);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The whole row is the hit area, not just the switch.
        if (button != 0 || !Controls.inside(mx, my, x, y, w, ROW)) return false;
        setting.toggle();
        gui.playClick();
        return true;
    }
}
