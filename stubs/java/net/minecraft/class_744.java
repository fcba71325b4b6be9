/* Stand-in for Minecraft's Input (movement input), written from the mod's calls. */
package net.minecraft;

public class class_744 {
}
