/* Stand-in for Minecraft's ItemEntityRenderer (draws dropped items), written from the mod's mixins. */
package net.minecraft;

public class class_916 {
}
