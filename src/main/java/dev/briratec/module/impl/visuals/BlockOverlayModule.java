/*
 * Holds the targeted-block overlay settings: draw mode, shader, colour source, rainbow, line
 * thickness, range, opacity and speed, each registered through add in field order. The colour
 * picker is shown only while the accent toggle is off, and baseColor decides which of the two
 * colours applies.
 */
package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Theme;

/**
 * Draws the targeted block with a coloured outline / fill / glow overlay.
 */
public final class BlockOverlayModule extends Module {
    /**
     * Five quick-pick colours handed to the colour setting; the default 0xF2BE4B is the first of
     * them.
     */
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    public final ModeSetting fill = add(new ModeSetting("fill", 2, "outline", "fill", "both", "glow"));
    public final ModeSetting shader = add(new ModeSetting("shader", 0, "static", "pulse", "gradient"));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    public final ColorSetting color = add(new ColorSetting("color", 0xF2BE4B, PRESETS));
    public final BoolSetting rainbow = add(new BoolSetting("rainbow", false));
    public final NumberSetting thickness = add(new NumberSetting("thickness", 2.5, 1, 6, 0.5, "px"));
    public final NumberSetting range = add(new NumberSetting("range", 6, 1, 8, 0.5, ""));
    public final NumberSetting opacity = add(new NumberSetting("opacity", 45, 10, 100, 5, "%"));
    public final NumberSetting speed = add(new NumberSetting("speed", 1.0, 0.2, 3.0, 0.1, "x"));

    public BlockOverlayModule() {
        super("block_overlay", Category.VISUALS, true, false);
        color.visibleWhen(() -> !useAccent.isOn());
    }

    /**
     * Returns the theme accent while use_accent is on and ignores the stored colour; rainbow is
     * not consulted here.
     */
    public int baseColor() {
        return useAccent.isOn() ? Theme.accent() : color.rgb();
    }
}
