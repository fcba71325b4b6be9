/* Stand-in for Minecraft's EntityDimensions (an entity's width and height), written from the mod's calls. */
package net.minecraft;

public record class_4048(float width, float height) {
}
