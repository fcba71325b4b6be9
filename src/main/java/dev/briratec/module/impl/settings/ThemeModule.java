/*
 * Chooses the UI accent colour from a named preset or a custom colour, and pushes it to Theme
 * whenever either setting changes.
 */
package dev.briratec.module.impl.settings;

import dev.briratec.module.Category;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;

public final class ThemeModule extends dev.briratec.module.Module {
    private static final int[] PRESETS = {
        0xF2BE4B,
        0xA77BF3,
        0xEF5B5B,
        0x4E9CF5,
        0x4FCF8C
    };

    public final ModeSetting preset = add(new ModeSetting("preset", 0, "gold", "purple", "red", "blue", "green", "custom"));
    public final ColorSetting customColor = add(new ColorSetting("custom_color", Palette.DEFAULT_ACCENT, PRESETS));

    public ThemeModule() {
        super("theme", Category.SETTINGS, false, true);
        customColor.visibleWhen(() -> preset.is("custom"));
        preset.onChange(value -> apply(false));
        customColor.onChange(value -> apply(false));
    }

    public int selectedAccent() {
        // Mode names line up with PRESETS by index; custom is the sixth mode and has no entry, so
        // it is checked first to avoid indexing past the five presets.
        return preset.is("custom") ? customColor.rgb() : PRESETS[preset.index()];
    }

    public void apply(boolean instant) {
        Theme.setAccent(selectedAccent(), instant);
    }
}
