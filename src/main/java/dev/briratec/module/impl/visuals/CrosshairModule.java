package dev.briratec.module.impl.visuals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.briratec.BriraTec;
import dev.briratec.config.ConfigManager;
import dev.briratec.crosshair.CrosshairData;
import dev.briratec.crosshair.CrosshairTemplates;
import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.BoolSetting;
import dev.briratec.ui.screen.CrosshairEditorScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/**
 * Every crosshair the user can switch between, plus the attack indicator. New
 * ones can be built in the editor ({@link CrosshairEditorScreen}) or saved as
 * user templates.
 */
public final class CrosshairModule extends Module {
    /**
     * Enforced by addCrosshair and by readExtra when loading.
     */
    public static final int MAX_CROSSHAIRS = 256;
    /**
     * Enforced by addTemplate and by readExtra when loading.
     */
    public static final int MAX_TEMPLATES = 64;

    public final ActionSetting openEditor = add(new ActionSetting("open_editor",
            () -> class_310.method_1551().method_1507(
                    new CrosshairEditorScreen(class_310.method_1551().field_1755))));
    public final BoolSetting attackIndicator = add(new BoolSetting("attack_indicator", true));

    private final List<CrosshairData> crosshairs = new ArrayList<>();
    /** Crosshairs the user saved as templates. */
    private final List<CrosshairData> userTemplates = new ArrayList<>();
    private int active;
    /** Crosshair shown instead of the active one while set, e.g. by the editor. */
    private CrosshairData preview;

    public CrosshairModule() {
        super("crosshair", Category.VISUALS, true, false);
        // Built in the constructor, so the list is never empty before a config is read.
        createDefaults();
    }

    private void createDefaults() {
        crosshairs.clear();
        String[][] defaults = {
                {"Cross",         "cross"},
                {"Classic",       "classic"},
                {"Dot",           "dot"},
                {"Circle",        "circle"},
                {"Dynamic Cross", "dynamic_cross"},
                {"Minimal",       "minimal"},
        };
        for (String[] d : defaults) {
            CrosshairData data = new CrosshairData(d[0], 0xF);
            CrosshairTemplates.apply(data, d[1], 0xFFFFFF);
            crosshairs.add(data);
        }
        // A rebuilt list always starts on its first entry.
        active = 0;
    }

    /** Replaces the list with the defaults, undoing any custom crosshairs. */
    public void resetCrosshairs() {
        createDefaults();
        // Marks the config dirty so the reset list is saved.
        ConfigManager.markDirty();
    }

    /**
     * Returns the live list. Changes made through it are not marked dirty by this class.
     */
    public List<CrosshairData> crosshairs() {
        return crosshairs;
    }

    public List<CrosshairData> userTemplates() {
        return userTemplates;
    }

    public int activeIndex() {
        return active;
    }

    public void setActive(int index) {
        // Out-of-range indices are ignored, and reselecting the current one does not mark the
        // config dirty.
        if (index >= 0 && index < crosshairs.size() && index != active) {
            active = index;
            ConfigManager.markDirty();
        }
    }

    public CrosshairData activeCrosshair() {
        // The min clamps a stale index after the list shrank. The result is null only for an empty
        // list.
        return crosshairs.isEmpty() ? null : crosshairs.get(Math.min(active, crosshairs.size() - 1));
    }

    /** Appends a crosshair and persists. Returns the new index, or -1 when the list is full. */
    public int addCrosshair(CrosshairData data) {
        if (crosshairs.size() >= MAX_CROSSHAIRS) {
            return -1;
        }
        crosshairs.add(data);
        ConfigManager.markDirty();
        return crosshairs.size() - 1;
    }

    public void remove(int index) {
        // The last remaining crosshair can never be removed, and bad indices are ignored.
        if (crosshairs.size() <= 1 || index < 0 || index >= crosshairs.size()) {
            return;
        }
        crosshairs.remove(index);
        // Keeps the same crosshair active when an earlier one is removed: active 3, remove 1, and
        // active becomes 2. Removing the active one selects whichever slid into its place, or the
        // previous one at the end.
        if (active > index || active >= crosshairs.size()) {
            active = Math.max(0, active - 1);
        }
        ConfigManager.markDirty();
    }

    public boolean addTemplate(CrosshairData data) {
        if (userTemplates.size() >= MAX_TEMPLATES) {
            return false;
        }
        userTemplates.add(data);
        ConfigManager.markDirty();
        return true;
    }

    public void removeTemplate(int index) {
        if (index >= 0 && index < userTemplates.size()) {
            userTemplates.remove(index);
            ConfigManager.markDirty();
        }
    }

    /**
     * Shows {@code data} instead of the active crosshair, as a live preview.
     * Pass {@code null} to switch it off.
     */
    public void setPreview(CrosshairData data) {
        // Not persisted and not marked dirty; resetExtra clears it.
        preview = data;
    }

    /**
     * Crosshair the renderer draws right now: the preview while one is set,
     * otherwise the active crosshair — and only while the module is enabled,
     * so switching it off returns the vanilla crosshair.
     */
    public CrosshairData rendered() {
        // A preview shows even while the module is disabled.
        if (preview != null) {
            return preview;
        }
        return isEnabled() ? activeCrosshair() : null;
    }

    @Override
    public void resetExtra() {
        // Only the selection and the preview are reset; the crosshair list and templates are left
        // as they are.
        active = 0;
        preview = null;
    }

    @Override
    public void writeExtra(JsonObject data) {
        JsonArray list = new JsonArray();
        for (CrosshairData crosshair : crosshairs) {
            list.add(crosshair.toJson());
        }
        // The key names here must match the ones readExtra looks up.
        data.add("crosshairs", list);
        data.addProperty("active", active);
        JsonArray templates = new JsonArray();
        for (CrosshairData template : userTemplates) {
            templates.add(template.toJson());
        }
        data.add("templates", templates);
    }

    @Override
    public void readExtra(JsonObject data) {
        List<CrosshairData> loaded = readList(data.get("crosshairs"), MAX_CROSSHAIRS);
        // An absent, empty or wholly unreadable list keeps the current crosshairs, so the list
        // never ends up empty.
        if (!loaded.isEmpty()) {
            crosshairs.clear();
            crosshairs.addAll(loaded);
        }
        // Templates are replaced outright; a missing key leaves none.
        userTemplates.clear();
        userTemplates.addAll(readList(data.get("templates"), MAX_TEMPLATES));
        if (data.has("active")) {
            // Read after the list so the clamp uses the loaded size.
            active = Math.max(0, Math.min(crosshairs.size() - 1, data.get("active").getAsInt()));
        }
    }

    private static List<CrosshairData> readList(JsonElement element, int limit) {
        List<CrosshairData> result = new ArrayList<>();
        if (element == null || !element.isJsonArray()) {
            return result;
        }
        for (JsonElement entry : element.getAsJsonArray()) {
            // Entries past the limit are dropped silently.
            if (result.size() >= limit) {
                break;
            }
            try {
                // A bad entry, including a non-object, is logged and skipped without discarding
                // the rest.
                result.add(CrosshairData.fromJson(entry.getAsJsonObject()));
            } catch (RuntimeException e) {
                BriraTec.LOGGER.warn("Skipping invalid saved crosshair", e);
            }
        }
        return result;
    }
}
