/* Stand-in for Minecraft's GlUniform (a shader uniform), written from the mod's calls. */
package net.minecraft;

public final class class_284 {
    private final String name;
    private final float[] values = new float[4];

    class_284(String name) {
        this.name = name;
    }

    public void method_35657(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }

    /** The last values set. */
    public float[] values() {
        return values.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
