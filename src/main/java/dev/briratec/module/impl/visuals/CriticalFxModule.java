/*
 * Holds the critical-hit particle settings: style, colour source, rainbow, size and amount
 * multipliers, and whether vanilla particles are hidden. The colour picker appears only with the
 * accent toggle off, and baseColor picks between the accent and the stored colour.
 */
package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Theme;

/** Shapes the particles spawned by a critical hit (and optionally hides the vanilla ones). */
public final class CriticalFxModule extends Module {
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    public final ModeSetting style = add(new ModeSetting("style", 0, "stars", "sparks", "shockwave", "magic"));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    /**
     * Its default 0xFFD54F is not one of the five presets.
     */
    public final ColorSetting color = add(new ColorSetting("color", 0xFFD54F, PRESETS));
    public final BoolSetting rainbow = add(new BoolSetting("rainbow", false));
    public final NumberSetting size = add(new NumberSetting("size", 1.0, 0.5, 2.0, 0.1, "×"));
    public final NumberSetting amount = add(new NumberSetting("amount", 100, 25, 200, 5, "%"));
    public final BoolSetting hideVanilla = add(new BoolSetting("hide_vanilla", true));

    public CriticalFxModule() {
        super("critical_fx", Category.VISUALS, true, false);
        color.visibleWhen(() -> !useAccent.isOn());
    }

    /**
     * The accent wins whenever use_accent is on, which is exactly when the colour picker is
     * hidden, so a hidden value never reaches the result.
     */
    public int baseColor() {
        return useAccent.isOn() ? Theme.accent() : color.rgb();
    }
}
