package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.TextSetting;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.clickgui.TextBox;

import net.minecraft.class_327;
import net.minecraft.class_332;

/** Engine TextBox on the lower row. The setting is the source of truth for everything but
 *  the typing frame: external changes reflow in immediately while the box isn't focused. */
final class TextWidget extends SettingWidget<TextSetting> {
    private final TextBox box;

    TextWidget(TextSetting setting, GuiContext gui) {
        super(setting, gui);
        // Accepts every character, and each edit is written straight to the setting.
        box = new TextBox(gui, setting.maxLength(), c -> true, null, null)
                .onChange(setting::set);
        box.setTextSilently(setting.get());
    }

    /**
     * The label row plus 20 px: the 16 px text box and spacing.
     */
    @Override public float height() { return ROW + 20f; }

    @Override
    protected void draw(class_332 ctx, class_327 tr,
                        int mouseX, int mouseY, float dt, float alpha) {
        // Syncs only while unfocused, so outside changes never overwrite text being typed.
        if (!box.isFocused() && !box.text().equals(setting.get()))
            box.setTextSilently(setting.get());
        drawLabel(ctx, tr, alpha);
        box.render(ctx, tr, x, y + ROW, w, 16f, dt, alpha);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && box.contains(mouseX, mouseY)) {
            box.click();
            return true;
        }
        return false;
    }
}
