/* Stand-in for Minecraft's EntityPose (an entity's pose), written from the mod's calls. */
package net.minecraft;

public enum class_4050 {
}
