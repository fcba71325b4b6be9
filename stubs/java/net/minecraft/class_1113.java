/* Stand-in for Minecraft's SoundInstance (a sound to play), written from the mod's calls. */
package net.minecraft;

public interface class_1113 {
    /** The sound played. */
    class_3414 sound();
}
