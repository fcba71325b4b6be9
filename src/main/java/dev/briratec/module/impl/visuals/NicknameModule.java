package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.NumberSetting;

/**
 * Settings for the player name plates drawn by
 * {@link dev.briratec.render.NametagRenderer}: their size, opacity and the
 * health shown beside the name.
 */
public final class NicknameModule extends Module {
    /**
     * Multiplies the plate's distance-based scale.
     */
    public final NumberSetting scale = add(new NumberSetting("scale", 1.0, 0.5, 2.0, 0.1, "x"));
    /**
     * A percentage from 10 to 100.
     */
    public final NumberSetting opacity = add(new NumberSetting("opacity", 100, 10, 100, 5, "%"));
    /**
     * Colours the health by how much is left; off, it uses the accent.
     */
    public final BoolSetting healthColors = add(new BoolSetting("health_colors", true));
    public final BoolSetting showHealth = add(new BoolSetting("show_health", true));
    public final BoolSetting healthBar = add(new BoolSetting("health_bar", false));

    public NicknameModule() {
        super("nametags", Category.VISUALS, true, false);
    }
}
