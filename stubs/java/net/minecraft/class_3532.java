/* Stand-in for Minecraft's MathHelper (math utilities), written from the mod's calls. */
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** The angle in [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** start + delta * (end - start). */
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
