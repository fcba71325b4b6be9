package dev.briratec.compat;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Base for briratec screens that want to react to the mouse wheel. The scroll
 * callback is final here; subclasses override {@link #onScroll} instead.
 */
public abstract class KScreen extends class_437 {
    protected KScreen(class_2561 title) {
        super(title);
    }

    /**
     * Final so every wheel event goes through onScroll; an onScroll override that called
     * method_25401 would loop back into itself, so it uses superScroll.
     */
    @Override
    public final boolean method_25401(double mouseX, double mouseY, double amount) {
        return onScroll(mouseX, mouseY, amount);
    }

    /**
     * Wheel handler; by default it passes the event to vanilla's scroll and
     * returns its result. Override to take the event and return whether it
     * was handled.
     */
    protected boolean onScroll(double mouseX, double mouseY, double amount) {
        return superScroll(mouseX, mouseY, amount);
    }

    /**
     * Reaches the parent's handler directly, bypassing the routing above.
     */
    protected final boolean superScroll(double mouseX, double mouseY, double amount) {
        return super.method_25401(mouseX, mouseY, amount);
    }
}
