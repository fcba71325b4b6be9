/*
 * A boolean setting saved as a JSON true or false. Its toggle and fromJson both pass through the
 * inherited set, so a value equal to the current one fires no listener and leaves the config
 * clean.
 */
package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class BoolSetting extends Setting<Boolean> {

    public BoolSetting(String id, boolean defaultValue) {
        super(id, defaultValue);
    }

    public boolean isOn() {
        return value;
    }

    /**
     * Flips the value through set, so the change listener runs and the config is marked dirty.
     */
    public void toggle() {
        set(!value);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsBoolean());
    }
}
