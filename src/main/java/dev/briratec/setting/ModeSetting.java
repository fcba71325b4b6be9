/*
 * A choice among named modes that is stored as an index into the mode array. It is saved to JSON
 * by name, not by index. The name is also used as the final segment of its translation key. cycle
 * and sanitize keep every set value inside 0..count()-1.
 */
package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.minecraft.class_2561;

/** Entries are not display names but stable keys: they are saved by name and appended to the translation key. */
public final class ModeSetting extends Setting<Integer> {

    /**
     * Positions in this array are the stored index values. Reordering them changes which mode an
     * index means, but it does not change saved configs, because those hold names.
     */
    private final String[] modes;

    public ModeSetting(String id, int defaultIndex, String... modes) {
        super(id, defaultIndex);
        this.modes = modes;
    }

    public int index() {
        return value;
    }

    public int count() {
        return modes.length;
    }

    public boolean is(String mode) {
        return modes[value].equals(mode);
    }

    public class_2561 modeName(int index) {
        // With an owner key "x", the id "style" and the mode "flat", this gives the key
        // "x.style.flat".
        return class_2561.method_43471(translationKey() + "." + modes[index]);
    }

    /**
     * floorMod wraps in both directions. With three modes, index 0 and direction -1 give 2, and
     * index 2 and direction +1 give 0.
     */
    public void cycle(int direction) {
        set(Math.floorMod(value + direction, modes.length));
    }

    @Override
    protected Integer sanitize(Integer newValue) {
        // Out-of-range indices become null, so set ignores them and the current mode stays.
        return newValue == null || newValue < 0 || newValue >= modes.length ? null : newValue;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(modes[value]);
    }

    @Override
    public void fromJson(JsonElement json) {
        String name = json.getAsString();

        // The first mode whose name matches is selected. If a name appears twice, the earlier
        // index wins.
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals(name)) {
                set(i);
                return;
            }
        }

        // The current mode is left unchanged when the saved name is not one of the modes.
        throw new IllegalArgumentException("Unknown mode '" + name + "'");
    }

}
