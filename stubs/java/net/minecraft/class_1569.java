/* Stand-in for Minecraft's Monster (a hostile mob), written from the mod's calls. */
package net.minecraft;

public interface class_1569 {
}
