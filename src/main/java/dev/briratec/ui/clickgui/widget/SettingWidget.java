package dev.briratec.ui.clickgui.widget;

import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.KeySetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.setting.Setting;
import dev.briratec.setting.TextSetting;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.render.UiText;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The device renderer for one setting. Holds nothing about the tree — it is bound to a
 * {@link Setting} and draws/handles its row at the position the layout tells it.
 */
public abstract class SettingWidget<S extends Setting<?>> {
    /**
     * Base row height. Labels and pills are vertically centred at y + 9, half of it.
     */
    protected static final float ROW = 18f;

    protected final S setting;
    protected final GuiContext gui;

    /**
     * render sets these each frame. Subclass click handlers hit-test against the values from the
     * last render.
     */
    protected float x, y, w;
    protected float hover;

    protected SettingWidget(S setting, GuiContext gui) {
        this.setting = setting;
        this.gui = gui;
    }

    /** The widget for this setting's device. */
    public static SettingWidget<?> create(Setting<?> setting, GuiContext gui) {
        // The first matching type wins. A setting of any other type throws rather than getting a
        // row.
        if (setting instanceof BoolSetting s) return new BoolWidget(s, gui);
        if (setting instanceof NumberSetting s) return new SliderWidget(s, gui);
        if (setting instanceof ModeSetting s) return new ModeWidget(s, gui);
        if (setting instanceof ColorSetting s) return new ColorWidget(s, gui);
        if (setting instanceof KeySetting s) return new KeyWidget(s, gui);
        if (setting instanceof TextSetting s) return new TextWidget(s, gui);
        if (setting instanceof ActionSetting s) return new ActionWidget(s, gui);
        throw new IllegalArgumentException("No widget for " + setting.getClass().getSimpleName());
    }

    public boolean isVisible() { return setting.isVisible(); }
    public abstract float height();

    /** Template: position + hover animation, then the device draws itself. */
    public final void render(class_332 ctx, class_327 tr,
                             float x, float y, float w, int mouseX, int mouseY, float dt, float alpha) {
        // These must be assigned before draw, which positions everything relative to them.
        this.x = x;
        this.y = y;
        this.w = w;
        // Uses height(), so hover covers extra rows such as a key conflict note.
        hover = Anim.approach(hover, Controls.inside(mouseX, mouseY, x, y, w, height()) ? 1f : 0f, 12f, dt);
        draw(ctx, tr, mouseX, mouseY, dt, alpha);
    }

    /** Right-aligned value/content; the common text label is drawn by {@link #drawLabel}. */
    protected abstract void draw(class_332 ctx, class_327 tr,
                                 int mouseX, int mouseY, float dt, float alpha);

    /** Returns true when the interaction was consumed. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    // --- shared drawing ---------------------------------------------------------

    protected void drawLabel(class_332 ctx, class_327 tr,
                             float alpha) {
        // The lerped colour keeps full alpha, so it is masked to RGB and argb applies the fade
        // alpha. At hover 0 this gives 0xA3A3AD.
        int color = Anim.argb(alpha, Anim.lerpColor(0xFFA3A3AD, 0xFFE8E8EC, hover) & 0xFFFFFF);
        UiText.draw(ctx, tr, setting.name(), x, UiText.yForCenter(UiText.Kind.REGULAR, y + 9f), color,
                UiText.Kind.REGULAR);
    }
}
