/* Stand-in for Minecraft's ParticleEffect (a particle with its parameters), written from the mod's mixins. */
package net.minecraft;

public interface class_2394 {
}
