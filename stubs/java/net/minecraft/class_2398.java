/* Stand-in for Minecraft's ParticleTypes (the particles the mod names), written from the mod's mixins. */
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11205 = new class_2400();

    private class_2398() {
    }
}
