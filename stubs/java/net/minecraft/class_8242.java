/* Stand-in for Minecraft's SignText (the lines on a sign side), written from the mod's calls. */
package net.minecraft;

public class class_8242 {
}
