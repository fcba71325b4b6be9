/* Stand-in for Minecraft's WorldRenderer (draws the sky, the entities and their outlines), written from the mod's mixins. */
package net.minecraft;

public class class_761 {
}
