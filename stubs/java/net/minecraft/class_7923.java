/* Stand-in for Minecraft's Registries (the game's registries), written from the mod's calls. */
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("minecraft:air");

    static {
        // Registers the block kinds.
        class_2246.field_10124.getClass();
    }

    private class_7923() {
    }
}
