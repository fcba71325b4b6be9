/*
 * Stores eight phrase ids for a phrase wheel and opens its screen. The module's key replaces the
 * usual toggle key, so pressing it opens the wheel. The edit action opens the same screen in edit
 * mode, and disabling the module closes an open wheel. Slots pass through
 * BriraTecProtocol.validPhrase whenever they are set or read from config, and are saved as a JSON
 * array under slots.
 */
package dev.briratec.module.impl.settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.briratec.config.ConfigManager;
import dev.briratec.module.Category;
import dev.briratec.net.BriraTecProtocol;
import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.KeySetting;
import dev.briratec.ui.screen.PhraseWheelScreen;

import java.util.Arrays;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public final class PhraseWheelModule extends dev.briratec.module.Module {
    public static final int SLOTS = 8;

    public final KeySetting key = add(new KeySetting("key", GLFW.GLFW_KEY_V));
    public final ActionSetting edit = add(new ActionSetting("edit", () -> open(true)));
    /**
     * Each slot holds a phrase id, or null when empty. Only ids accepted by
     * BriraTecProtocol.validPhrase are stored.
     */
    private final String[] slots = new String[SLOTS];

    public PhraseWheelModule() {
        super("phrase_wheel", Category.SETTINGS, false, true);
    }

    private static void open(boolean editMode) {
        class_310 client = class_310.method_1551();
        // Edit mode passes the current field_1755 screen to the new screen; the plain wheel passes
        // null.
        client.method_1507(new PhraseWheelScreen(editMode ? client.field_1755 : null, editMode));
    }

    @Override
    public KeySetting toggleKey() {
        return key;
    }

    @Override
    protected void onDisable() {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof PhraseWheelScreen screen) screen.method_25419();
    }

    @Override
    public void onToggleKey() {
        open(false);
    }

    public String slot(int index) {
        return index >= 0 && index < SLOTS ? slots[index] : null;
    }

    /** Stores a phrase id in a slot; null or invalid ids clear it. */
    public void setSlot(int index, String phraseId) {
        // An out-of-range index returns without touching the slots or marking the config dirty.
        if (index < 0 || index >= SLOTS) return;
        slots[index] = phraseId != null && BriraTecProtocol.validPhrase(phraseId) ? phraseId : null;
        ConfigManager.markDirty();
    }

    @Override
    public void resetExtra() {
        Arrays.fill(slots, null);
    }

    @Override
    public void writeExtra(JsonObject data) {
        JsonArray list = new JsonArray();
        // Empty slots are written as empty strings, so the array always holds all eight entries in
        // slot order.
        for (String slot : slots) list.add(slot == null ? "" : slot);
        data.add("slots", list);
    }

    @Override
    public void readExtra(JsonObject data) {
        // Clearing first means a missing or malformed slots entry loads as all empty; entries past
        // eight are ignored, and a shorter list leaves the remaining slots null.
        Arrays.fill(slots, null);
        if (!data.has("slots") || !data.get("slots").isJsonArray()) return;
        JsonArray list = data.getAsJsonArray("slots");
        for (int i = 0; i < Math.min(SLOTS, list.size()); i++) {
            JsonElement element = list.get(i);
            String id = element.isJsonPrimitive() ? element.getAsString() : "";
            slots[i] = BriraTecProtocol.validPhrase(id) ? id : null;
        }
    }
}
