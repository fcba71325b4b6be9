/*
 * Throttles animated texture updates and can request a static menu background, both only while the
 * module is active.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ModeSetting;

/** Animated texture throttling and a static menu background. */
public final class AnimationOptimizationModule extends OptimizationModule {
    /**
     * Defaults to index 1, "half".
     */
    public final ModeSetting animatedTextures = add(new ModeSetting("animated_textures", 1,
            "full", "half", "off"));
    public final BoolSetting staticMenu = add(new BoolSetting("static_menu", false));

    private int tickCounter;

    public AnimationOptimizationModule() {
        super("animation_optimization", false);
    }

    /** Modes: 0 = never skip, 1 = skip every second tick, 2 = skip every tick. */
    public boolean skipsTextureTick() {
        if (!active()) return false;
        return switch (animatedTextures.index()) {
            // tickCounter is post-incremented on each call, so results alternate: a counter of 0
            // gives false, 1 gives true, 2 gives false; the counter only advances in this mode,
            // and after overflow the low bit still alternates.
            case 1 -> (tickCounter++ & 1) == 1;
            case 2 -> true;
            default -> false;
        };
    }

    public boolean staticMenuBackground() {
        return active() && staticMenu.isOn();
    }
}
