/* Stand-in for Minecraft's MessageIndicator (a chat message's side marker), written from the mod's calls. */
package net.minecraft;

public class class_7591 {
}
