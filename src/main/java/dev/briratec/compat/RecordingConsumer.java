/*
 * Sits between a caller and a real vertex consumer. Each call goes to the target unchanged, while
 * the last position and normal are kept in fields, and the sink reads them when a vertex is
 * finished.
 */
package dev.briratec.compat;

import net.minecraft.class_4588;

/**
 * Forwards every vertex to a target consumer and reports each finished
 * vertex to a caller-owned sink: the position comes from {@code vertex} and
 * the normal from the last {@code normal} before {@code next}.
 */
public final class RecordingConsumer implements class_4588 {
    /**
     * Receives one call per finished vertex, in the order the vertices were finished.
     */
    public interface Sink {
        void add(float x, float y, float z, float nx, float ny, float nz);
    }

    private final class_4588 target;
    private final Sink sink;

    private float x;
    private float y;
    private float z;
    private float nx;
    /**
     * Until the first normal call the reported normal is (0, 1, 0); later vertices without their
     * own normal reuse the previous one.
     */
    private float ny = 1F;
    private float nz;

    public RecordingConsumer(class_4588 target, Sink sink) {
        this.target = target;
        this.sink = sink;
    }

    /** Nothing is buffered here. */
    public void flush() {
    }

    @Override
    public class_4588 method_22912(double x, double y, double z) {
        target.method_22912(x, y, z);
        // Coordinates are narrowed from double to float before they reach the sink.
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        target.method_1336(r, g, b, a);
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        target.method_22913(u, v);
        return this;
    }

    @Override
    public class_4588 method_22917(int u, int v) {
        target.method_22917(u, v);
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        target.method_22921(u, v);
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        target.method_22914(x, y, z);
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public void method_1344() {
        // The target finishes its vertex first, then the sink gets the position and normal held at
        // that moment.
        target.method_1344();
        sink.add(x, y, z, nx, ny, nz);
    }

    @Override
    public void method_22901(int color, int u, int v, int w) {
        // Forwarded only; this call leaves the recorded position and normal unchanged.
        target.method_22901(color, u, v, w);
    }

    @Override
    public void method_35666() {
        target.method_35666();
    }
}
