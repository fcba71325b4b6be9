/*
 * Holds the dropped-item physics settings: two rotation numbers, a fall-animation toggle and two
 * mode choices for landing and stacking. It defines nothing beyond the constructor, so the public
 * fields are its whole interface.
 */
package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;

/**
 * Reshapes how dropped items fall, land, rotate and stack.
 */
public final class ItemPhysicsModule extends Module {
    /**
     * Percent from 0 to 100 in steps of 5, so 0 is allowed, unlike rotation speed, whose floor is
     * 0.2.
     */
    public final NumberSetting rotationStrength = add(new NumberSetting("rotation_strength", 60, 0, 100, 5, "%"));
    public final NumberSetting rotationSpeed = add(new NumberSetting("rotation_speed", 1.0, 0.2, 3.0, 0.1, "×"));
    public final BoolSetting fallAnimation = add(new BoolSetting("fall_animation", true));
    public final ModeSetting landing = add(new ModeSetting("landing", 0, "bounce", "soft", "instant"));
    public final ModeSetting stacks = add(new ModeSetting("stacks", 0, "pile", "stack", "single"));

    public ItemPhysicsModule() {
        super("item_physics", Category.VISUALS, true, false);
    }
}
