/*
 * Holds the click GUI settings: the key that opens it, background dim, animation speed, a sound
 * toggle and a flag for accepting unsafe options.
 */
package dev.briratec.module.impl.settings;

import dev.briratec.module.Category;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.KeySetting;
import dev.briratec.setting.NumberSetting;

import org.lwjgl.glfw.GLFW;

public final class ClickGuiModule extends dev.briratec.module.Module {
    /**
     * Defaults to GLFW's Insert key.
     */
    public final KeySetting openKey = add(new KeySetting("open_key", GLFW.GLFW_KEY_INSERT));
    /** Background darkening, 0-90 percent. */
    public final NumberSetting backgroundDim = add(new NumberSetting("dim", 55D, 0D, 90D, 5D, "%"));
    /** Animation speed multiplier, 0.5-2.0. */
    public final NumberSetting animationSpeed = add(new NumberSetting("animation_speed", 1D, 0.5D, 2D, 0.1D, "x"));
    public final BoolSetting sounds = add(new BoolSetting("sounds", true));
    /** Whether the unsafe options have been accepted; off by default. */
    public final BoolSetting unsafeAccepted = add(new BoolSetting("unsafe_accepted", false));

    public ClickGuiModule() {
        // The last constructor argument is the default enable state, as in OptimizationModule, so
        // this module starts enabled.
        super("clickgui", Category.SETTINGS, false, true);
    }
}
