/*
 * The common base for configurable values. It holds an id, a default, the current value, an owning
 * module, a visibility test and a single change listener. Subclasses validate values in sanitize
 * and convert them with toJson and fromJson. Their mutators pass through the final set, which
 * applies the sanitized value, calls the listener and then marks the config dirty. setOwner has to
 * run before translationKey or name, because both read the owner.
 */
package dev.briratec.setting;

import com.google.gson.JsonElement;

import dev.briratec.config.ConfigManager;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_2561;

/** Typed, owned settings. Every change goes through {@link #set}, which validates it, notifies the {@link #onChange} hook and marks the config dirty. */
public abstract class Setting<T> {

    private final String id;
    private final T defaultValue;
    protected T value;
    /**
     * This stays null until setOwner runs. translationKey dereferences it.
     */
    private dev.briratec.module.Module owner;
    /**
     * By default the setting is always visible. visibleWhen replaces this test.
     */
    private BooleanSupplier visibility = () -> true;
    /**
     * Only one listener is held. A second onChange call replaces the first.
     */
    private Consumer<T> listener;

    protected Setting(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
        // The default is stored without going through sanitize, so a subclass has to keep it valid
        // itself.
        this.value = defaultValue;
    }

    public final String id() {
        return id;
    }

    public final T get() {
        return value;
    }

    public final T defaultValue() {
        return defaultValue;
    }

    public final void set(T newValue) {
        T sanitized = sanitize(newValue);

        // When sanitize rejects a value or the value is equal to the current one, nothing happens:
        // no assignment, no listener call and no dirty mark.
        if (sanitized == null || Objects.equals(sanitized, this.value))
            return;

        this.value = sanitized;

        // The listener runs after the new value is stored, so get() already returns the new value
        // inside the callback.
        if (listener != null)
            listener.accept(sanitized);

        ConfigManager.markDirty();
    }

    /**
     * The default goes through sanitize like any other value, so a default that sanitize rejects
     * is never restored.
     */
    public final void reset() {
        set(defaultValue);
    }

    public final boolean isDefault() {
        return Objects.equals(value, defaultValue);
    }

    /** @return the usable value, or null to reject the change */
    protected T sanitize(T newValue) {
        return newValue;
    }

    /** Whether the value is saved with the config. */
    public boolean isPersistent() {
        // Subclasses can override this to return false.
        return true;
    }

    /**
     * Returns this so that the call can be chained onto a constructor.
     */
    public final Setting<T> visibleWhen(BooleanSupplier visibility) {
        this.visibility = visibility;
        return this;
    }

    public final Setting<T> onChange(Consumer<T> listener) {
        this.listener = listener;
        return this;
    }

    public final boolean isVisible() {
        return visibility.getAsBoolean();
    }

    public final void setOwner(dev.briratec.module.Module owner) {
        this.owner = owner;
    }

    public final String translationKey() {
        // The owner's key and this id are joined with a dot. An owner key "m" and the id "speed"
        // give "m.speed".
        return owner.translationKey() + "." + id;
    }

    public final class_2561 name() {
        return class_2561.method_43471(translationKey());
    }

    public abstract JsonElement toJson();

    public abstract void fromJson(JsonElement json);

}
