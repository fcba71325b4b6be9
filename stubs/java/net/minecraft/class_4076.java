/* Stand-in for Minecraft's ChunkSectionPos (a 16-block section's coordinates), written from the mod's calls. */
package net.minecraft;

/** Section coordinates packed in a long: x in the top 22 bits, z in the next 22, y in the low 20. */
public final class class_4076 {
    private class_4076() {
    }

    public static long method_18685(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | ((long) y & 0xFFFFFL);
    }

    public static int method_18686(long packed) {
        return (int) (packed >> 42);
    }

    public static int method_18689(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int method_18690(long packed) {
        return (int) (packed << 22 >> 42);
    }
}
