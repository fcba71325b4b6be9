/* Stand-in for Minecraft's BufferBuilder (collects vertices for one draw), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


/** Keeps each finished vertex's position and colour; nothing is uploaded. */
public class class_287 implements class_4588 {
    private class_293.class_5596 mode;
    private class_293 format;
    private List<Vertex> vertices = new ArrayList<>();
    private double x;
    private double y;
    private double z;
    private int color = -1;

    /** One finished vertex: position and packed ARGB colour. */
    public record Vertex(float x, float y, float z, int argb) {
    }

    public void method_1328(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }

    public class_7433 method_43575() {
        class_7433 built = vertices.isEmpty() ? null : new class_7433(mode, format, List.copyOf(vertices));
        vertices = new ArrayList<>();
        return built;
    }

    @Override
    public class_4588 method_22912(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    /**
     * Texture, light, overlay and normal values are dropped here, whereas Minecraft's buffer
     * writes them into the vertex.
     */
    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_22917(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    @Override
    public void method_1344() {
        vertices.add(new Vertex((float) x, (float) y, (float) z, color));
        color = -1;
    }

    /**
     * Empty here, whereas Minecraft fixes the colour for the vertices that follow until the next
     * call lifts it.
     */
    @Override
    public void method_22901(int red, int green, int blue, int alpha) {
    }

    @Override
    public void method_35666() {
    }

    /** A finished batch of vertices. */
    public record class_7433(class_293.class_5596 mode, class_293 format, List<Vertex> vertices) {
    }
}
