/* Stand-in for Minecraft's ClientChunkManager (the client's loaded chunks), written from the mod's calls. */
package net.minecraft;

public final class class_631 {
    private final class_1937 world;

    class_631(class_1937 world) {
        this.world = world;
    }

    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        return new class_2818(world, x, z);
    }
}
