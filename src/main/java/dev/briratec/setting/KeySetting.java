/*
 * A key-code setting saved as a JSON integer. sanitize drops negative codes and escape, so set
 * keeps the current key for those inputs. findConflict scans the client's bindings for one that
 * reports the same code and returns the first match.
 */
package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** A keyboard key code; -1 means unbound. */
public final class KeySetting extends Setting<Integer> {

    public KeySetting(String id, int defaultKey) {
        super(id, defaultKey);
    }

    public int key() {
        return value;
    }

    public boolean matches(int keyCode) {
        // A keyCode of -1 never matches, even when the stored value is also -1.
        return keyCode != -1 && keyCode == value;
    }

    public class_2561 keyName() {
        return class_3675.class_307.field_1668.method_1447(value).method_27445();
    }

    /** The first vanilla key binding that uses the same key, or null. */
    public class_304 findConflict() {
        class_310 client = class_310.method_1551();

        // Returns null, meaning no conflict, while the client or its field_1690 is not yet
        // available.
        if (client == null || client.field_1690 == null)
            return null;

        for (class_304 binding : client.field_1690.field_1839) {
            // The bindings are checked in list order, so only the first one that reports this code
            // is returned.
            if (binding.method_1417(value, 0))
                return binding;
        }

        return null;
    }

    // Rejects negative codes and escape.
    @Override
    protected Integer sanitize(Integer newValue) {
        // Because -1 is rejected here, neither set(-1) nor reset() to a -1 default changes the
        // key. The stored key stays as it was.
        return newValue == null || newValue <= -1 || newValue == GLFW.GLFW_KEY_ESCAPE
                ? null : newValue;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsInt());
    }

}
