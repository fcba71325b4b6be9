package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import net.minecraft.class_2561;

/** A button that runs an action. It holds no value and is never saved. */
public final class ActionSetting extends Setting<Void> {

    private final Runnable action;

    public ActionSetting(String id, Runnable action) {
        // No value: set and reset are no-ops, because sanitize passes the only possible value,
        // null, and set rejects null.
        super(id, null);
        this.action = action;
    }

    public void run() {
        action.run();
    }

    public class_2561 buttonText() {
        return class_2561.method_43471(translationKey() + ".button");
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public JsonElement toJson() {
        return JsonNull.INSTANCE;
    }

    @Override
    public void fromJson(JsonElement json) {
    }
}
