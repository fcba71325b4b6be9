/*
 * Shows a mode setting as a pill with a chevron at each end and the current mode name centred
 * between them. A click cycles the setting and records the direction. The next draw sees the new
 * index, sets slide to that direction and eases it back to 0, which shifts and fades the name in.
 * The pill is sized to the widest mode name, so its width does not change between modes.
 */
package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.ModeSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Right-aligned pill selector; the active mode name slides in with the cycle direction. */
final class ModeWidget extends SettingWidget<ModeSetting> {
    private float pillX, pillW;
    /**
     * The index last seen by draw. A change from any source starts a slide, not only a click here.
     */
    private int shownIndex;
    private float slide;            // -1..1 transition offset
    /**
     * Starts at 1, so a change made before any click here slides as if forward.
     */
    private float direction = 1f;

    ModeWidget(ModeSetting setting, GuiContext gui) {
        super(setting, gui);
        shownIndex = setting.index();
    }

    @Override public float height() { return ROW; }

    @Override
    protected void draw(class_332 ctx, class_327 tr,
                        int mouseX, int mouseY, float dt, float alpha) {
        // Animate mode changes: slide toward the new mode.
        if (shownIndex != setting.index()) { slide = direction; shownIndex = setting.index(); }
        // The easing rate is scaled by the GUI's animation speed.
        slide = Anim.approach(slide, 0f, 16f * gui.animationSpeed(), dt);

        drawLabel(ctx, tr, alpha);

        float maxText = 0;
        // The width of every mode name is measured each frame; the pill is the widest plus 30 for
        // the chevrons. A widest name of 50 gives a pill 80 wide.
        for (int i = 0; i < setting.count(); i++) maxText = Math.max(maxText, tr.method_27525(setting.modeName(i)));
        pillW = maxText + 30f;
        pillX = x + w - pillW;
        // The outline highlights only while the cursor is on the pill, scaled by the row's eased
        // hover.
        float pHover = Controls.inside(mouseX, mouseY, pillX, y, pillW, ROW) ? 1f : 0f;
        RoundRect.fill(ctx, pillX, y + 1f, pillW, 16f, 5f, Anim.argb(0.9f * alpha, Palette.FIELD));
        RoundRect.outline(ctx, pillX, y + 1f, pillW, 16f, 5f, 1f,
                Anim.fade(Anim.lerpColor(0x16FFFFFF, Theme.accent(0.6f), pHover * hover), alpha));

        // Chevrons at both ends of the pill.
        int arrowColor = Anim.argb(alpha, Theme.accentLight());
        // The same chevron sprite is drawn 8 units inside each end, rotated by opposite quarter
        // turns.
        Sprites.ICONS.drawRotated(ctx, Icon.CHEVRON.ordinal(), pillX + 8f, y + 9f, 9f, (float) Math.PI / 2f, arrowColor);
        Sprites.ICONS.drawRotated(ctx, Icon.CHEVRON.ordinal(), pillX + pillW - 8f, y + 9f, 9f, -(float) Math.PI / 2f,
                arrowColor);

        class_2561 name = setting.modeName(setting.index());
        float textW = tr.method_27525(name);
        // At slide = 1 the name sits 6 units right of centre at 30% opacity; both the offset and
        // the fade reach zero as slide eases to 0.
        float tx = pillX + (pillW - textW) / 2f + slide * 6f;
        UiText.draw(ctx, tr, name, tx, UiText.yForCenter(UiText.Kind.REGULAR, y + 9f),
                Anim.argb(alpha * (1f - Math.abs(slide) * 0.7f), Palette.TEXT), UiText.Kind.REGULAR);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (Controls.inside(mouseX, mouseY, pillX, y, pillW, ROW) && (button == 0 || button == 1)) {
            // Right click or the left half cycles back, otherwise forward.
            boolean back = button == 1 || mouseX < pillX + pillW / 2f;
            direction = back ? -1f : 1f;
            setting.cycle(back ? -1 : 1);
            gui.playClick();
            return true;
        }
        return false;
    }
}
