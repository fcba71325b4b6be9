/* Stand-in for the game (Minecraft), written from the mod's calls. */
package net.minecraft;

public class class_4534 {
}
