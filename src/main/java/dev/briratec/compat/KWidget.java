package dev.briratec.compat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

/**
 * Base for briratec clickable widgets. The game's widget render method is
 * final here; subclasses draw in {@link #renderContent} instead, so they do
 * not depend on that method's name in this game version.
 */
public abstract class KWidget extends class_339 {
    protected KWidget(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    @Override
    public final void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        renderContent(context, mouseX, mouseY, delta);
    }

    /** Draws the widget; called every frame it is rendered. */
    protected abstract void renderContent(class_332 context, int mouseX, int mouseY, float delta);
}
