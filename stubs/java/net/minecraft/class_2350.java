/* Stand-in for Minecraft's Direction (the six directions), written from the mod's calls. */
package net.minecraft;

public enum class_2350 {
    ;

    public enum class_2351 {
        field_11052
    }
}
