/* Stand-in for Minecraft's BlockView (something that holds blocks), written from the mod's calls. */
package net.minecraft;

public interface class_1922 {
}
