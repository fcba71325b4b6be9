/* Stand-in for Minecraft's HeldItemRenderer (draws the first-person hands and held items), written from the mod's calls. */
package net.minecraft;

/** A target of the mod's mixin only: nothing is drawn in first person here. */
public class class_759 {
}
