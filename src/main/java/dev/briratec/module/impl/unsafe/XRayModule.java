/*
 * Keeps an insertion-ordered map from block to 24-bit color, capped at MAX_BLOCKS, seeded from
 * ORE_PRESET and saved as a JSON object of block id to hex string. Every mutation goes through
 * changed, which bumps version and marks the config dirty, giving callers a cheap change counter
 * instead of comparing map contents. The filter action opens XRayScreen, the number and mode
 * settings shape the drawing, and disabling clears what XRayScanner has collected.
 */
package dev.briratec.module.impl.unsafe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.briratec.config.ConfigManager;
import dev.briratec.module.Category;
import dev.briratec.render.ShapeFx;
import dev.briratec.render.XRayScanner;
import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.screen.XRayScreen;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/*
 * Highlights a configurable set of blocks, each with its own color.
 */
public final class XRayModule extends dev.briratec.module.Module {
    /**
     * Cap on distinct blocks; setBlock and readExtra enforce it, while the 15-entry preset fits
     * well under it.
     */
    public static final int MAX_BLOCKS = 256;

    // Default block set: ores and spawners.
    public static final Object[][] ORE_PRESET = {
            {"minecraft:diamond_ore", 0x4FE3E8},
            {"minecraft:deepslate_diamond_ore", 0x4FE3E8},
            {"minecraft:ancient_debris", 0xB0703A},
            {"minecraft:emerald_ore", 0x3FD27A},
            {"minecraft:deepslate_emerald_ore", 0x3FD27A},
            {"minecraft:gold_ore", 0xF5C842},
            {"minecraft:deepslate_gold_ore", 0xF5C842},
            {"minecraft:nether_gold_ore", 0xF5C842},
            {"minecraft:iron_ore", 0xD8AF93},
            {"minecraft:deepslate_iron_ore", 0xD8AF93},
            {"minecraft:redstone_ore", 0xEF4B4B},
            {"minecraft:deepslate_redstone_ore", 0xEF4B4B},
            {"minecraft:lapis_ore", 0x3D63E0},
            {"minecraft:deepslate_lapis_ore", 0x3D63E0},
            {"minecraft:spawner", 0xA77BF3}
    };

    /**
     * Pressing this action runs openFilter.
     */
    public final ActionSetting filter = add(new ActionSetting("block_filter", XRayModule::openFilter));
    public final NumberSetting distance = add(new NumberSetting("distance", 48.0, 8.0, 128.0, 8.0, ""));
    public final ModeSetting style = add(new ModeSetting("style", 2, ShapeFx.STYLES));
    public final ModeSetting shader = add(new ModeSetting("shader", 0, ShapeFx.SHADERS));
    public final BoolSetting rainbow = add(new BoolSetting("rainbow", false));
    public final NumberSetting maxShown = add(new NumberSetting("max_shown", 1500.0, 100.0, 5000.0, 100.0, ""));
    public final NumberSetting opacity = add(new NumberSetting("opacity", 45.0, 10.0, 100.0, 5.0, "%"));
    public final NumberSetting thickness = add(new NumberSetting("thickness", 2.0, 1.0, 6.0, 0.5, "px"));
    public final NumberSetting speed = add(new NumberSetting("speed", 1.0, 0.2, 3.0, 0.1, "x"));

    /**
     * Insertion order fixes the order of blocks() and of the saved JSON; re-setting an existing
     * block keeps its place.
     */
    private final Map<class_2248, Integer> blocks = new LinkedHashMap<>();
    private int version;

    public XRayModule() {
        super("xray", Category.UNSAFE, true, false);
        applyPreset();
    }

    private static void openFilter() {
        class_310 client = class_310.method_1551();
        // The current screen is passed to XRayScreen.
        client.method_1507(new XRayScreen(client.field_1755));
    }

    @Override
    protected void onDisable() {
        // Drop whatever the scanner has collected.
        XRayScanner.clear();
    }

    public Map<class_2248, Integer> blocks() {
        // A read-only view, so every change has to pass through the methods below and bump
        // version.
        return Collections.unmodifiableMap(blocks);
    }

    /** Increments on every change to the block list. */
    public int version() {
        return version;
    }

    public void setBlock(class_2248 block, int rgb) {
        // A new block is refused silently once 256 are stored, with no version change; an existing
        // block can still be recolored.
        if (!blocks.containsKey(block) && blocks.size() >= MAX_BLOCKS) return;
        // Only the low 24 bits are kept, e.g. 0xFF4FE3E8 is stored as 0x4FE3E8.
        blocks.put(block, rgb & 0xFFFFFF);
        changed();
    }

    public void removeBlock(class_2248 block) {
        // version changes only if the block was actually present.
        if (blocks.remove(block) != null) changed();
    }

    public void clearBlocks() {
        blocks.clear();
        // Bumps version even when the map was already empty.
        changed();
    }

    public void applyPreset() {
        for (Object[] entry : ORE_PRESET) {
            class_2960 id = class_2960.method_12829((String) entry[0]);
            // Ids that fail to parse or are not registered are skipped; preset colors overwrite
            // matching entries while other blocks stay.
            if (id == null || !class_7923.field_41175.method_10250(id)) continue;
            blocks.put(class_7923.field_41175.method_10223(id), (Integer) entry[1]);
        }
        changed();
    }

    private void changed() {
        version++;
        ConfigManager.markDirty();
    }

    /* config */

    @Override
    public void resetExtra() {
        // Clearing first leaves exactly the preset blocks after a reset.
        blocks.clear();
        applyPreset();
    }

    @Override
    public void writeExtra(JsonObject data) {
        JsonObject list = new JsonObject();
        for (Map.Entry<class_2248, Integer> entry : blocks.entrySet()) {
            // Keys are the registry ids and values the ColorSetting hex strings, matching what
            // readExtra parses.
            list.addProperty(class_7923.field_41175.method_10221(entry.getKey()).toString(), ColorSetting.toHex(entry.getValue()));
        }
        data.add("blocks", list);
    }

    @Override
    public void readExtra(JsonObject data) {
        // A config without a "blocks" object leaves the current list, such as the constructor's
        // preset, untouched.
        if (!data.has("blocks") || !data.get("blocks").isJsonObject()) return;
        blocks.clear();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("blocks").entrySet()) {
            class_2960 id = class_2960.method_12829(entry.getKey());
            // Unknown ids are skipped and entries past 256 are dropped.
            if (id == null || !class_7923.field_41175.method_10250(id) || blocks.size() >= MAX_BLOCKS) continue;
            // Non-primitive values become -1, and any negative result falls back to white
            // 0xFFFFFF.
            int rgb = entry.getValue().isJsonPrimitive() ? ColorSetting.parseHex(entry.getValue().getAsString()) : -1;
            blocks.put(class_7923.field_41175.method_10223(id), rgb < 0 ? 0xFFFFFF : rgb);
        }
        // One version bump covers the whole load.
        changed();
    }
}
