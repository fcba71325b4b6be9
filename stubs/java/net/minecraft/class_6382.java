/* Stand-in for Minecraft's NarrationMessageBuilder (what a screen reader says), written from the mod's calls. */
package net.minecraft;

public interface class_6382 {
}
