package dev.briratec.module.impl.visuals;

import dev.briratec.marker.Markers;
import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.KeySetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Theme;

import org.lwjgl.glfw.GLFW;

/**
 * Settings for short-lived, coloured markers: how long they last, how far away
 * they render, whether they are shared, their sound and their colour. Disabling
 * the module clears all markers.
 */
public final class MarkersModule extends Module {
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    /**
     * Seconds from 2 to 15 in half steps.
     */
    public final NumberSetting duration = add(new NumberSetting("duration", 5, 2, 15, 0.5, "s"));
    /**
     * Ranges from 32 to 512 in steps of 16.
     */
    public final NumberSetting distance = add(new NumberSetting("distance", 256, 32, 512, 16, ""));
    public final BoolSetting shared = add(new BoolSetting("shared", true));
    public final BoolSetting sound = add(new BoolSetting("sound", true));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    public final ColorSetting color = add(new ColorSetting("color", 0xFFD54F, PRESETS));
    public final KeySetting key = add(new KeySetting("key", GLFW.GLFW_KEY_G));

    public MarkersModule() {
        super("markers", Category.VISUALS, true, true);
        // The picker is hidden while the accent is used, because baseColor ignores it then.
        color.visibleWhen(() -> !useAccent.isOn());
    }

    /**
     * Accent when use_accent is on, the picked colour otherwise.
     */
    public int baseColor() {
        return useAccent.isOn() ? Theme.accent() : color.rgb();
    }

    @Override
    public KeySetting toggleKey() {
        return key;
    }

    /** The key places a marker where the player looks. */
    @Override
    public void onToggleKey() {
        Markers.place();
    }

    @Override
    protected void onDisable() {
        Markers.clear();
    }
}
