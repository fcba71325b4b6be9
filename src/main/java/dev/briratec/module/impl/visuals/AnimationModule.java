package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.NumberSetting;

import net.minecraft.class_310;

/**
 * Holds the speed UI and screen animations are multiplied by, and a toggle
 * for each animated element. The {@link #animates} gate lets each call site opt
 * its element in or out individually.
 */
public final class AnimationModule extends Module {
    public final BoolSetting tab = add(new BoolSetting("tab", true));
    public final BoolSetting chat = add(new BoolSetting("chat", true));
    public final BoolSetting chatScroll = add(new BoolSetting("chat_scroll", true));
    /**
     * A one-shot action rather than a toggle; it runs clearChat when pressed.
     */
    public final ActionSetting clearChat = add(new ActionSetting("clear_chat", AnimationModule::clearChat));
    public final BoolSetting hotbar = add(new BoolSetting("hotbar", true));
    public final BoolSetting perspective = add(new BoolSetting("perspective", true));
    /**
     * 0.5–2.0 means animations run between half and double speed.
     */
    public final NumberSetting speed = add(new NumberSetting("speed", 1.0, 0.5, 2.0, 0.1, "x"));

    public AnimationModule() {
        super("animation", Category.VISUALS, true, true);
    }

    /**
     * Does nothing while field_1705 is null, so pressing it at that moment is harmless.
     */
    private static void clearChat() {
        class_310 client = class_310.method_1551();
        if (client.field_1705 != null) {
            client.field_1705.method_1743().method_1808(false);
        }
    }

    /**
     * True when {@code toggle} is allowed to animate: the module is enabled and
     * the individual element is switched on.
     */
    public boolean animates(BoolSetting toggle) {
        // Disabling the module stops every element at once, whatever its own toggle says.
        return isEnabled() && toggle.isOn();
    }

    /** Speed multiplier every animated element folds into its frame delta. */
    public float speedFactor() {
        return speed.floatValue();
    }
}
