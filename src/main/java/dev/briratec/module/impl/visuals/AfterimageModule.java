package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Theme;

/**
 * Fading afterimage trail of a player in motion, drawn as a tinted silhouette
 * or wireframe. The main colour defaults to the theme accent. The protected
 * constructor lets subclasses reuse this configuration with their own id and
 * default length and spacing.
 */
public class AfterimageModule extends Module {
    /**
     * Swatch choices the colour picker offers; the same five are shared with the other visual
     * modules.
     */
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    public final ModeSetting style = add(new ModeSetting("style", 0, "silhouette", "wireframe"));
    public final ModeSetting shader = add(new ModeSetting("shader", 0, "static", "pulse", "gradient"));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    public final ColorSetting color = add(new ColorSetting("color", 0x9B7BFF, PRESETS));
    public final BoolSetting rainbow = add(new BoolSetting("rainbow", false));
    public final NumberSetting length;
    public final NumberSetting spacing;
    public final NumberSetting opacity;
    public final NumberSetting speed;
    public final BoolSetting shared;

    public AfterimageModule() {
        this("afterimage", 0.6, 60);
    }

    /**
     * Lets a subclass supply its own id and defaults. The defaults should lie inside the ranges
     * declared below: 0.15–2 s for length and 20–250 ms for spacing.
     */
    protected AfterimageModule(String id, double defaultLength, double defaultSpacing) {
        super(id, Category.VISUALS, true, false);
        this.length = add(new NumberSetting("length", defaultLength, 0.15, 2.0, 0.05, "s"));
        this.spacing = add(new NumberSetting("spacing", defaultSpacing, 20, 250, 5, "ms"));
        this.opacity = add(new NumberSetting("opacity", 45, 10, 100, 5, "%"));
        this.speed = add(new NumberSetting("speed", 1.0, 0.2, 3.0, 0.1, "x"));
        this.shared = add(new BoolSetting("shared", true));
        // The picker is hidden while the accent is used, because baseColor ignores the picked
        // colour then.
        color.visibleWhen(() -> !useAccent.isOn());
    }

    /**
     * Rainbow is not applied here; this is only the accent-or-picked base colour.
     */
    public int baseColor() {
        return useAccent.isOn() ? Theme.accent() : color.rgb();
    }
}
