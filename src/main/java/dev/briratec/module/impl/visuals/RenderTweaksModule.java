package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;

/**
 * Switches that hide vanilla effects: the hurt camera shake, the totem pop
 * animation, the black wither hearts and the glowing outline on players. The
 * {@link #hides} gate is read by the mixins at each effect.
 */
public final class RenderTweaksModule extends Module {
    public final BoolSetting cameraShake = add(new BoolSetting("camera_shake", true));
    public final BoolSetting totemAnimation = add(new BoolSetting("totem_animation", true));
    public final BoolSetting blackHearts = add(new BoolSetting("black_hearts", true));
    public final BoolSetting playerGlow = add(new BoolSetting("player_glow", true));

    public RenderTweaksModule() {
        // Off by default, so every effect stays vanilla until the module is switched on.
        super("render_tweaks", Category.VISUALS, true, false);
    }

    /**
     * True when the effect behind {@code toggle} is hidden: the module is
     * enabled and that switch is on.
     */
    public boolean hides(BoolSetting toggle) {
        // Disabling the module restores every effect at once, whatever its own switch says.
        return isEnabled() && toggle.isOn();
    }
}
