/*
 * Offers two buttons that open the config screen, one of them straight into its reset
 * confirmation.
 */
package dev.briratec.module.impl.settings;

import dev.briratec.module.Category;
import dev.briratec.setting.ActionSetting;
import dev.briratec.ui.screen.ConfigScreen;

import net.minecraft.class_310;

public final class ConfigModule extends dev.briratec.module.Module {
    public final ActionSetting manage = add(new ActionSetting("manage", () -> open(false)));
    public final ActionSetting resetAll = add(new ActionSetting("reset_all", () -> open(true)));

    public ConfigModule() {
        super("config", Category.SETTINGS, false, true);
    }

    private static void open(boolean reset) {
        class_310 client = class_310.method_1551();
        // The screen is given the current field_1755 screen; for a reset, the result of
        // confirmingReset() is shown instead of the plain screen.
        ConfigScreen screen = new ConfigScreen(client.field_1755);
        client.method_1507(reset ? screen.confirmingReset() : screen);
    }
}
