/* Stand-in for Minecraft's SharedConstants (game constants), written from the mod's calls. */
package net.minecraft;

public final class class_155 {
    private class_155() {
    }

    /** Whether the character may be typed into a text: no control characters and no section sign. */
    public static boolean method_643(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public static class_6489 method_16673() {
        return () -> "1.20.1";
    }
}
