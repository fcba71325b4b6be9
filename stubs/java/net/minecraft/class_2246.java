/* Stand-in for Minecraft's Blocks (the block kinds the mod names), written from the mod's calls. */
package net.minecraft;

public final class class_2246 {
    private static final class_265 EMPTY = new class_265();

    public static final class_2248 field_10124 = new class_2248("minecraft:air", EMPTY, false);
    public static final class_2248 field_10543 = new class_2248("minecraft:cave_air", EMPTY, false);
    public static final class_2248 field_10243 = new class_2248("minecraft:void_air", EMPTY, false);

    /** The ores of the mod's X-ray preset, and stone to hide them in. */
    static {
        for (String id : new String[] {"stone", "diamond_ore", "deepslate_diamond_ore", "ancient_debris", "emerald_ore",
                "deepslate_emerald_ore", "gold_ore", "deepslate_gold_ore", "nether_gold_ore", "iron_ore", "deepslate_iron_ore",
                "redstone_ore", "deepslate_redstone_ore", "lapis_ore", "deepslate_lapis_ore", "spawner"}) {
            new class_2248("minecraft:" + id);
        }
    }

    private class_2246() {
    }
}
