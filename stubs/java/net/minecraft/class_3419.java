/* Stand-in for Minecraft's SoundCategory (a volume slider), written from the mod's calls. */
package net.minecraft;

public enum class_3419 {
    field_15246
}
