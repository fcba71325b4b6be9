/*
 * Keeps all module state in one config.json. init sets the path and loads it; snapshot and apply
 * convert between live modules and a JSON tree; markDirty, tick and saveIfDirty schedule writes.
 * readModules and readModule push values into each Module and Setting, and snapshot reads them
 * back out. The static fields loading, dirty and dirtySince are shared by these paths, and
 * markDirty does nothing until init has set the file.
 */
package dev.briratec.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.briratec.BriraTec;
import dev.briratec.module.Module;
import dev.briratec.module.ModuleManager;
import dev.briratec.setting.Setting;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Loads and saves the whole configuration as a single JSON file. Saving is
 * debounced: touched settings only mark the config dirty, and the actual write
 * happens a moment later from the tick.
 *
 * File format (version 1):
 * { "version": 1, "modules": { "<moduleId>": { "enabled": true, "settings": {...}, ...extras } } }
 *
 * A corrupted file is preserved as "config.json.broken" before the defaults
 * take over.
 */
public final class ConfigManager {
    /**
     * snapshot writes this number, and ConfigCodec refuses codes whose version is higher.
     */
    public static final int VERSION = 1;
    /**
     * Quiet time after the last change before tick writes the file.
     */
    private static final long SAVE_DELAY_MS = 800L;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Counts of applied and invalid values and of unknown modules. */
    public record ApplyResult(int applied, int invalid, int unknownModules) {
        /**
         * Only invalid values fail; unknown modules and zero applied values still count as ok.
         */
        public boolean ok() {
            return invalid == 0;
        }
    }

    private static Path file;
    /**
     * True only inside load, so value changes made while reading do not schedule a save of what
     * was just read.
     */
    private static boolean loading;
    private static boolean dirty;
    /**
     * Time of the most recent markDirty; each new change restarts the delay.
     */
    private static long dirtySince;

    private ConfigManager() {
    }

    public static void init(Path directory) {
        file = directory.resolve("config.json");
        load();
    }

    /** Marks the config changed; the write is debounced from the tick. */
    public static void markDirty() {
        if (loading || file == null) return;
        dirty = true;
        // Changes at 0 ms and 500 ms give one save at the first tick at or after 1300 ms.
        dirtySince = System.currentTimeMillis();
    }

    public static void tick() {
        if (dirty && System.currentTimeMillis() - dirtySince >= SAVE_DELAY_MS) save();
    }

    /** Flush pending changes now. */
    public static void saveIfDirty() {
        if (dirty) save();
    }

    private static void load() {
        // With no file, current values stay and nothing is written until something changes.
        if (!Files.isRegularFile(file)) return;
        loading = true;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // For example, a file holding a JSON array or a bare number.
            if (!root.isJsonObject()) throw new JsonParseException("Root element is not an object");
            readModules(root.getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            BriraTec.LOGGER.error("Config {} is corrupted, using defaults", file, e);
            // The unreadable file is moved aside, so the next save cannot overwrite the only copy.
            backupBroken();
        } finally {
            loading = false;
            // Cleared in finally, so loading never leaves a pending save behind.
            dirty = false;
        }
    }

    public static JsonObject snapshot() {
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);
        JsonObject modules = new JsonObject();
        for (Module module : ModuleManager.all()) {
            JsonObject data = new JsonObject();
            // Only toggleable modules that persist their state store "enabled".
            if (module.isToggleable() && module.persistsEnabledState())
                data.addProperty("enabled", module.isSwitchedOn());
            JsonObject settings = new JsonObject();
            for (Setting<?> setting : module.settings()) {
                // Non-persistent settings stay out of the file.
                if (setting.isPersistent()) settings.add(setting.id(), setting.toJson());
            }
            data.add("settings", settings);
            // writeExtra adds module-specific keys to the same object; readModule hands them back
            // through readExtra.
            module.writeExtra(data);
            modules.add(module.id(), data);
        }
        root.add("modules", modules);
        return root;
    }

    public static ApplyResult apply(JsonObject root, boolean strict) {
        // Taken before the reset, so strict mode can restore the exact prior state.
        JsonObject previous = snapshot();
        ApplyResult result;
        try {
            resetModules();
            result = readModules(root);
        } catch (RuntimeException e) {
            BriraTec.LOGGER.warn("Config snapshot could not be applied", e);
            // An unexpected exception counts as one invalid value, so strict mode still rolls
            // back.
            result = new ApplyResult(0, 1, 0);
        }
        // Non-strict callers keep whatever was applied before a failure.
        if (strict && !result.ok()) {
            resetModules();
            readModules(previous);
        }
        // Marked dirty even after a rollback, so the file ends up matching the live state.
        markDirty();
        return result;
    }

    /** Reset every module and setting to its default. */
    public static void resetAll() {
        // Before init, markDirty is ignored, so nothing is saved here.
        resetModules();
        markDirty();
        saveIfDirty();
    }

    private static void resetModules() {
        for (Module module : ModuleManager.all()) module.resetToDefaults();
    }

    private static ApplyResult readModules(JsonObject root) {
        JsonObject modules = object(root, "modules");
        // In apply the modules were already reset, so a tree without modules leaves every module
        // at defaults.
        if (modules == null) return new ApplyResult(0, 0, 0);
        int applied = 0;
        int invalid = 0;
        for (Module module : ModuleManager.all()) {
            JsonObject data = object(modules, module.id());
            // A module missing from the file keeps its current values, which are defaults when
            // called from apply.
            if (data == null) continue;
            int[] counts = readModule(module, data);
            applied += counts[0];
            invalid += counts[1];
        }
        // Count the saved modules this build does not know.
        int unknown = 0;
        // Every key matching no registered module id counts, including entries that are not
        // objects.
        for (String id : modules.keySet()) {
            boolean known = false;
            for (Module module : ModuleManager.all()) {
                if (module.id().equals(id)) {
                    known = true;
                    break;
                }
            }
            if (!known) unknown++;
        }
        return new ApplyResult(applied, invalid, unknown);
    }

    private static int[] readModule(Module module, JsonObject data) {
        int applied = 0;
        int invalid = 0;
        try {
            // The stored flag is ignored for modules that do not persist their enabled state.
            if (data.has("enabled") && module.persistsEnabledState()) {
                // A value Gson cannot read as a boolean throws and counts as invalid.
                module.setEnabled(data.get("enabled").getAsBoolean());
                applied++;
            }
        } catch (RuntimeException e) {
            invalid++;
            BriraTec.LOGGER.warn("Invalid enabled state for module {}", module.id(), e);
        }
        try {
            // Runs even when the settings object is missing, so extras load on their own.
            module.readExtra(data);
        } catch (RuntimeException e) {
            invalid++;
            BriraTec.LOGGER.warn("Invalid extra data for module {}", module.id(), e);
        }
        JsonObject settings = object(data, "settings");
        if (settings == null) return new int[] {applied, invalid};
        for (Setting<?> setting : module.settings()) {
            JsonElement value = settings.get(setting.id());
            // Values of non-persistent settings in the file are ignored.
            if (value != null && setting.isPersistent()) {
                try {
                    // A throwing fromJson counts as invalid and the loop moves on to the next
                    // setting.
                    setting.fromJson(value);
                    applied++;
                } catch (RuntimeException e) {
                    invalid++;
                    BriraTec.LOGGER.warn("Invalid value for {}.{}, using default",
                            module.id(), setting.id(), e);
                }
            }
        }
        return new int[] {applied, invalid};
    }

    private static void save() {
        // Cleared before writing; if the write fails, the next attempt waits for another
        // markDirty.
        dirty = false;
        JsonObject root = snapshot();
        try {
            Files.createDirectories(file.getParent());
            // Write to a temp file first, then atomically replace it: a crash
            // halfway through a save must never leave a half-written config.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            try {
                // Filesystems without atomic moves fall back to a plain replacing move.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            BriraTec.LOGGER.error("Failed to save config {}", file, e);
        }
    }

    private static void backupBroken() {
        try {
            // Any earlier .broken copy is replaced.
            Files.move(file, file.resolveSibling(file.getFileName() + ".broken"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            BriraTec.LOGGER.warn("Could not back up broken config {}", file, e);
        }
    }

    /**
     * Returns null for a missing key or a non-object value, so callers need a single null check.
     */
    private static JsonObject object(JsonObject parent, String key) {
        JsonElement element = parent.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
