/* Stand-in for Minecraft's DefaultParticleType (a particle without parameters), written from the mod's mixins. */
package net.minecraft;

public final class class_2400 implements class_2394 {
}
