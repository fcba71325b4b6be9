/* Stand-in for Minecraft's StatusEffects (the effects the mod names), written from the mod's calls. */
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5919 = new class_1291();
    public static final class_1291 field_5920 = new class_1291();

    private class_1294() {
    }
}
