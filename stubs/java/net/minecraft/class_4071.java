/* Stand-in for Minecraft's Overlay (a loading overlay over the screen), written from the mod's calls. */
package net.minecraft;

public abstract class class_4071 {
}
