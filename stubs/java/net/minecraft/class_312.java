/* Stand-in for Minecraft's Mouse (mouse input), written from the mod's calls. */
package net.minecraft;

/** A target of the mod's mixin only: the host passes no mouse input through it. */
public class class_312 {
}
