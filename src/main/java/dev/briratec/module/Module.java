package dev.briratec.module;

import com.google.gson.JsonObject;

import dev.briratec.config.ConfigManager;
import dev.briratec.setting.KeySetting;
import dev.briratec.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;

/**
 * Base class for every BriraTec module. Concrete modules declare their
 * {@link Setting} fields via {@link #add(Setting)} during construction; they
 * are exposed generically through {@link #settings()}.
 */
public abstract class Module {
    private final String id;
    private final Category category;
    private final boolean toggleable;
    private final boolean enabledByDefault;
    private final List<Setting<?>> settings = new ArrayList<>();
    private boolean enabled;

    protected Module(String id, Category category, boolean toggleable, boolean enabledByDefault) {
        this.id = id;
        this.category = category;
        this.toggleable = toggleable;
        this.enabledByDefault = enabledByDefault;
        // Non-toggleable modules always start on, because setEnabled ignores them after
        // construction.
        this.enabled = enabledByDefault || !toggleable;
    }

    /** Registers a setting and returns it for convenient field assignment. */
    protected final <S extends Setting<?>> S add(S setting) {
        setting.setOwner(this);
        settings.add(setting);
        return setting;
    }

    public final String id() {
        return id;
    }

    public final Category category() {
        return category;
    }

    public final boolean isToggleable() {
        return toggleable;
    }

    public final boolean isEnabled() {
        // This is the effective state: the stored switch masked by BrandLock. isSwitchedOn returns
        // the raw switch.
        return enabled && !BrandLock.blocks(this);
    }

    public final boolean isSwitchedOn() {
        return enabled;
    }

    public final boolean isAvailable() {
        return !BrandLock.blocks(this);
    }

    public final boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    public final void setEnabled(boolean value) {
        if (!toggleable || value == enabled) return;
        // Hooks follow the effective state, not the raw switch. Switching a blocked module fires
        // nothing, and BrandLock.tick fires the hook when the lock lifts.
        boolean wasActive = isEnabled();
        enabled = value;
        boolean active = isEnabled();
        if (active && !wasActive) onEnable();
        else if (!active && wasActive) onDisable();
        // Marked dirty only on a real change, because no-op calls return early above.
        ConfigManager.markDirty();
    }

    public final void toggle() {
        // Flips the raw switch, so a blocked module can still be switched on and becomes active
        // once unlocked.
        setEnabled(!enabled);
    }

    /** Whether this module's enabled state is restored to its default on module resets. */
    public boolean persistsEnabledState() {
        return true;
    }

    /** Hotkey owned by this module, or null when it does not expose one. */
    public KeySetting toggleKey() {
        return null;
    }

    public void onToggleKey() {
        toggle();
    }

    /** Lifecycle hook fired whenever the module transitions to enabled. */
    protected void onEnable() {
    }

    /** Lifecycle hook fired whenever the module transitions to disabled. */
    protected void onDisable() {
    }

    /** Restores every persistent setting and the enabled state to defaults. */
    public final void resetToDefaults() {
        for (Setting<?> setting : settings) {
            if (setting.isPersistent()) setting.reset();
        }
        if (persistsEnabledState()) setEnabled(enabledByDefault);
        else setEnabled(false);
        resetExtra();
    }

    /** Resets non-setting module data. */
    public void resetExtra() {
    }

    /** Writes module-owned non-setting state into its module object. */
    public void writeExtra(JsonObject data) {
    }

    /** Reads module-owned non-setting state. */
    public void readExtra(JsonObject data) {
    }

    public final List<Setting<?>> settings() {
        // Read-only view. Settings are only added through add() during construction.
        return Collections.unmodifiableList(settings);
    }

    public final String translationKey() {
        return "module.briratec." + id;
    }

    public final class_2561 name() {
        return class_2561.method_43471(translationKey());
    }

    public final class_2561 description() {
        return class_2561.method_43471(translationKey() + ".desc");
    }
}
