/*
 * Declares a settings module that starts disabled and has no settings of its own, plus one shared
 * texture identifier for other code to use.
 */
package dev.briratec.module.impl.settings;

import dev.briratec.BriraTec;
import dev.briratec.module.Category;

import net.minecraft.class_2960;

public final class JokeModeModule extends dev.briratec.module.Module {
    /**
     * Texture path under textures/joke, built through BriraTec.id.
     */
    public static final class_2960 SUN = BriraTec.id("textures/joke/sun.png");

    public JokeModeModule() {
        super("joke_mode", Category.SETTINGS, true, false);
    }
}
