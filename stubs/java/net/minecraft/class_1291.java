/* Stand-in for Minecraft's StatusEffect (a potion effect), written from the mod's calls. */
package net.minecraft;

public final class class_1291 {
}
