/* Stand-in for Minecraft's MessageSignatureData (a chat message's signature), written from the mod's calls. */
package net.minecraft;

public class class_7469 {
}
