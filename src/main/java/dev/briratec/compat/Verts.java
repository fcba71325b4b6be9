package dev.briratec.compat;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_293;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

/**
 * Fluent vertex builder over the shared {@link class_289} buffer.
 */
public final class Verts {
    private final class_287 buffer;

    private Verts(class_287 buffer) {
        this.buffer = buffer;
    }

    public static Verts begin(class_293.class_5596 mode, class_293 format) {
        // Wraps the shared buffer rather than a private one, so finish one builder with draw
        // before beginning the next.
        class_287 buffer = class_289.method_1348().method_1349();
        buffer.method_1328(mode, format);
        return new Verts(buffer);
    }

    public Verts vertex(Matrix4f matrix, float x, float y, float z) {
        buffer.method_22918(matrix, x, y, z);
        return this;
    }

    /** Untransformed position. */
    public Verts vertex(float x, float y, float z) {
        buffer.method_22912(x, y, z);
        return this;
    }

    /**
     * Channel values pass through unclamped.
     */
    public Verts color(int r, int g, int b, int a) {
        buffer.method_1336(r, g, b, a);
        return this;
    }

    /** Packed ARGB. */
    public Verts color(int argb) {
        // For example, 0x80FF4020 gives r=0xFF, g=0x40, b=0x20, a=0x80; each channel is masked to
        // 0..255.
        return color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    public Verts texture(float u, float v) {
        buffer.method_22913(u, v);
        return this;
    }

    /** Packed block/sky light, 0xF000F0-style, for world geometry. */
    public Verts light(int light) {
        buffer.method_22916(light);
        return this;
    }

    /** Normal transformed by the pose entry's normal matrix. */
    public Verts normal(class_4587.class_4665 entry, float x, float y, float z) {
        buffer.method_23763(entry.method_23762(), x, y, z);
        return this;
    }

    /** Transform-free normal, for callers drawing outside a pose stack. */
    public Verts normal(float x, float y, float z) {
        buffer.method_22914(x, y, z);
        return this;
    }

    /**
     * Ends the current vertex, so its attributes must be set before this call.
     */
    public void next() {
        buffer.method_1344();
    }

    /** Upload and draw : no shader is bound here, so callers set one up first. */
    public void draw() {
        class_287.class_7433 built = buffer.method_43575();
        // A null build result draws nothing.
        if (built != null) {
            class_286.method_43433(built);
        }
    }
}
