/* Stand-in for Minecraft's Random (the game's random source), written from the mod's calls. */
package net.minecraft;

public final class class_5819 {
    private final java.util.Random random = new java.util.Random();

    public long method_43055() {
        return random.nextLong();
    }
}
