/* Stand-in for Minecraft's Formatting (chat formatting codes), written from the mod's calls. */
package net.minecraft;

public enum class_124 {
    field_1067
}
