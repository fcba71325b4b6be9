/*
 * Lets the user rebind a key setting and flags binds that collide with other keys. Clicking the
 * pill makes this widget the GUI's focused target. While it is focused the pill shows a pulsing
 * prompt, and keyPressed stores the next key (Escape excepted) and clears focus. Both height() and
 * draw() refresh a cached conflict note, and while a note exists the row grows by CONFLICT_ROW and
 * the note is printed in that extra band. A reset icon left of the pill appears only while the
 * bind differs from its default.
 */
package dev.briratec.ui.clickgui.widget;

import dev.briratec.module.ModuleManager;
import dev.briratec.setting.KeySetting;
import dev.briratec.setting.Setting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.clickgui.KeyCapture;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/** Bind capture: the button reads "press a key…" while focused and the next key
 *  becomes the bind (Escape cancels without changing it). Shows a conflict
 *  note from both the client's modules and vanilla key bindings. */
final class KeyWidget extends SettingWidget<KeySetting> implements KeyCapture {
    /**
     * Extra height below the 18-unit row, used only while a conflict note exists; draw centres the
     * note in this band, shifted up by 1.
     */
    private static final float CONFLICT_ROW = 11f;

    /**
     * Starts at Integer.MIN_VALUE so the first updateConflict call recomputes, unless keyState()
     * itself returns that value.
     */
    private int checkedKey = Integer.MIN_VALUE;
    /**
     * Null means no conflict; height() and draw() both branch on it.
     */
    private class_2561 conflict;
    /**
     * pillX, pillW and resetX are written by draw and read by mouseClicked, so clicks are tested
     * against the last drawn frame. They stay zero until the first draw.
     */
    private float pillX, pillW, resetX, listenAnim;

    KeyWidget(KeySetting setting, GuiContext gui) { super(setting, gui); }

    /**
     * Listening is derived from focus, so focus moving to anything else also ends listening.
     */
    private boolean listening() { return gui.focused() == this; }

    private void updateConflict() {
        // The note is cached and rebuilt only when this or another key setting's key has changed
        // since the last check.
        int keys = keyState();
        if (checkedKey != keys) {
            checkedKey = keys;
            // A conflict from setting.findConflict() wins; the client modules are searched only
            // when it returns null.
            class_304 vanilla = setting.findConflict();
            if (vanilla != null)
                conflict = class_2561.method_43469("clickgui.briratec.key_conflict",
                        class_2561.method_43471(vanilla.method_1431()));
            else conflict = findClientConflict();
        }
    }

    /** The keys of all modules' key settings, folded into one number. */
    private static int keyState() {
        // Polynomial fold, so the order of keys matters. Keys 65 then 66 give 31*1+65 = 96, then
        // 31*96+66 = 3042. Swapped they give 3072. The int arithmetic wraps on overflow.
        int state = 1;
        for (var module : ModuleManager.all())
            for (Setting<?> other : module.settings())
                if (other instanceof KeySetting k) state = 31 * state + k.key();
        return state;
    }

    /** Another key setting of any module bound to the same key. */
    private class_2561 findClientConflict() {
        for (var module : ModuleManager.all()) {
            for (Setting<?> other : module.settings()) {
                // Identity comparison skips this very setting, so it never reports a conflict with
                // itself.
                if (other == setting || !(other instanceof KeySetting k)) continue;
                // The first match in module and settings order is reported. The note joins the
                // module name and the other setting's name with a middle dot.
                if (k.key() == setting.key())
                    return class_2561.method_43469("clickgui.briratec.key_conflict",
                            module.name().method_27661().method_27693(" \u00b7 ").method_10852(other.name()));
            }
        }
        return null;
    }

    /**
     * render calls height() before draw, so updateConflict runs here first and layout already
     * counts the note row in the frame where it appears.
     */
    @Override public float height() { updateConflict(); return ROW + (conflict != null ? CONFLICT_ROW : 0f); }

    @Override
    protected void draw(class_332 ctx, class_327 tr,
                        int mouseX, int mouseY, float dt, float alpha) {
        updateConflict();
        boolean listening = listening();
        // listenAnim eases toward 1 while listening and back to 0 afterwards; the outline blend
        // uses the larger of it and 0.6×hover.
        listenAnim = Anim.approach(listenAnim, listening ? 1f : 0f, 14f, dt);

        drawLabel(ctx, tr, alpha);

        // Bind pill, right-aligned.
        class_2561 text = listening
                ? class_2561.method_43471("clickgui.briratec.press_key") : setting.keyName();
        // The width is the text width plus 7 padding per side, with a floor of 40. Text 20 wide
        // gives max(40, 34) = 40, and text 60 wide gives 74.
        pillW = Math.max(40f, tr.method_27525(text) + 14f);
        pillX = x + w - pillW;
        // While listening the pulse swings between 0.1 and 1.0 with gui.time(), which varies the
        // accent alpha of the outline from 0.45 to 0.9.
        float pulse = listening ? 0.55f + 0.45f * (float) Math.sin(gui.time() * 6f) : 0f;
        RoundRect.fill(ctx, pillX, y + 1f, pillW, 16f, 5f,
                Anim.argb(0.9f * alpha, Palette.FIELD));
        RoundRect.outline(ctx, pillX, y + 1f, pillW, 16f, 5f, 1f,
                Anim.fade(Anim.lerpColor(0x16FFFFFF, Theme.accent(0.4f + 0.5f * pulse), Math.max(listenAnim, hover * 0.6f)), alpha));
        int textColor = listening ? Theme.accentLight() : Palette.TEXT;
        UiText.draw(ctx, tr, text, pillX + (pillW - tr.method_27525(text)) / 2f,
                UiText.yForCenter(UiText.Kind.REGULAR, y + 9f), Anim.argb(alpha, textColor), UiText.Kind.REGULAR);

        // Reset.
        resetX = pillX - 16f;
        // resetX is computed every frame, but the icon is drawn only for a non-default bind;
        // mouseClicked uses the same test and the same 13×14 box.
        if (!setting.isDefault()) {
            boolean rHover = Controls.inside(mouseX, mouseY, resetX, y + 2f, 13f, 14f);
            int color = Anim.argb(alpha, rHover ? Theme.accentLight() : Palette.TEXT_FAINT);
            Sprites.ICONS.draw(ctx, Icon.RESET.ordinal(), resetX + 1.5f, y + 4f, 10f, color);
        }

        if (conflict != null)
            UiText.draw(ctx, tr, conflict, x, UiText.yForCenter(UiText.Kind.REGULAR, y + ROW + CONFLICT_ROW / 2f - 1f),
                    Anim.argb(alpha, Palette.DANGER), UiText.Kind.REGULAR);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled.
        if (button != 0) return false;
        // The hit box spans the full 18-unit row from y, slightly taller than the 16-unit pill
        // drawn at y+1. A click while listening hands focus back to null, which cancels the
        // capture.
        if (Controls.inside(mouseX, mouseY, pillX, y, pillW, ROW)) {
            gui.focus(listening() ? null : this);
            gui.playClick();
            return true;
        }
        if (!setting.isDefault() && Controls.inside(mouseX, mouseY, resetX, y + 2f, 13f, 14f)) {
            setting.reset();
            gui.playClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape stops listening without changing the bind.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) setting.set(keyCode);
        // Focus is cleared for every key, Escape included, so one press always ends listening;
        // returning true consumes the key.
        gui.focus(null);
        return true;
    }

    @Override public boolean charTyped(char chr, int modifiers) { return true; } // swallow
}
