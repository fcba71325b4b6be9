/* Stand-in for Minecraft's GameVersion (the game's version), written from the mod's calls. */
package net.minecraft;

public interface class_6489 {
    String method_48019();
}
