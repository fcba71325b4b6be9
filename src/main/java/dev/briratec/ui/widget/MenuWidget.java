/*
 * Holds bounds, eased hover and press values, and a two-step click for menu elements. mouseDown
 * arms the press on a hit, and mouseUp runs the action only if the release is also inside.
 * Subclasses call updateState each frame. Input is gated by the interactive flag from the last
 * update, so a widget that has not rendered yet ignores clicks.
 */
package dev.briratec.ui.widget;

import dev.briratec.ui.anim.Anim;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Shared base for custom menu elements: bounds, press/hover state and click handling. */
public abstract class MenuWidget {
    protected final Runnable action;

    /**
     * Set by the owning layout through setBounds. These values are used for both hit-testing and
     * drawing.
     */
    protected float x, y, width, height;
    protected boolean hovered, pressed;
    /**
     * Eased values from 0 to 1 that trail the hovered and pressed booleans.
     */
    protected float hover, press;
    protected boolean interactive;

    protected MenuWidget(Runnable action) {
        this.action = action;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(double mouseX, double mouseY) {
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Smooths hover/pressed animations toward their targets. {@code appear > 0.9} enables input. */
    protected void updateState(int mouseX, int mouseY, float dt, float appear, float hoverSpeed) {
        interactive = appear > 0.9f;
        hovered = interactive && contains(mouseX, mouseY);
        hover = Anim.approach(hover, hovered ? 1f : 0f, hoverSpeed, dt);
        // The press animation only rises while the button is held and the pointer is still over
        // it, so dragging off releases it visually.
        press = Anim.approach(press, pressed && hovered ? 1f : 0f, 24f, dt);
    }

    public boolean mouseDown(double mouseX, double mouseY) {
        if (!interactive || !contains(mouseX, mouseY)) return false;
        pressed = true;
        return true;
    }

    public boolean mouseUp(double mouseX, double mouseY) {
        // pressed is cleared before the hit test, so releasing outside cancels the click without
        // running the action.
        if (!pressed) return false;
        pressed = false;
        if (!interactive || !contains(mouseX, mouseY)) return false;
        playClickSound();
        action.run();
        return true;
    }

    public boolean isHovered() {
        return hovered;
    }

    public static void playClickSound() {
        // Public and static, so it can be called without a widget instance.
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
    }
}
