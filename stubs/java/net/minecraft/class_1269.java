/* Stand-in for Minecraft's ActionResult (whether an action went through), written from the mod's calls. */
package net.minecraft;

public enum class_1269 {
    field_5811
}
