/* Stand-in for Minecraft's Items (the item kinds the mod names), written from the mod's calls. */
package net.minecraft;

/**
 * Only these item kinds exist here, and unlike the game's Items, none is entered in the item
 * registry.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("minecraft:air", 0, 0);
    public static final class_1792 field_8805 = new class_1792("minecraft:diamond_helmet", 363, 0);
    public static final class_1792 field_8058 = new class_1792("minecraft:diamond_chestplate", 528, 0);
    public static final class_1792 field_8348 = new class_1792("minecraft:diamond_leggings", 495, 0);
    public static final class_1792 field_8285 = new class_1792("minecraft:diamond_boots", 429, 0);
    public static final class_1792 field_8102 = new class_1753("minecraft:bow");
    public static final class_1792 field_8547 = new class_1792("minecraft:cooked_beef", 0, 32);
    public static final class_1792 field_22027 = new class_1792("minecraft:netherite_ingot", 0, 0);
    public static final class_1792 field_22029 = new class_1792("minecraft:netherite_scrap", 0, 0);

    private class_1802() {
    }
}
