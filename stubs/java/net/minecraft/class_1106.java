/* Stand-in for Minecraft's EntityTrackingSoundInstance (a sound that follows an entity), written from the mod's calls. */
package net.minecraft;

public record class_1106(class_3414 sound, class_3419 category, float volume, float pitch, class_1297 entity, long seed)
        implements class_1113 {
}
