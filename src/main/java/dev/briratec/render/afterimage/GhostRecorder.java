package dev.briratec.render.afterimage;

import dev.briratec.compat.Compat;
import dev.briratec.compat.RecordingConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_293;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/** Wraps the vertex consumers during player rendering and records the quads drawn into them. */
final class GhostRecorder implements class_4597 {
    final class_4597 delegate;
    private final Capture capture;
    private final List<RecordingConsumer> recorders = new ArrayList<>();

    static final class Capture implements RecordingConsumer.Sink {
        /**
         * Starts at 512 vertices, three floats each.
         */
        float[] positions = new float[512 * 3];
        float[] normals = new float[512 * 3];
        int vertices;

        @Override
        public void add(float x, float y, float z, float nx, float ny, float nz) {
            if ((vertices * 3) + 3 > positions.length) {
                // Growth stops at 3 * 65536 floats; after 65536 vertices further ones are dropped
                // silently.
                if (positions.length >= 3 * 65536) return;
                // Both arrays always have the same length, so one check covers both.
                positions = Arrays.copyOf(positions, positions.length * 2);
                normals = Arrays.copyOf(normals, normals.length * 2);
            }
            int i = vertices * 3;
            positions[i] = x;
            positions[i + 1] = y;
            positions[i + 2] = z;
            normals[i] = nx;
            normals[i + 1] = ny;
            normals[i + 2] = nz;
            vertices++;
        }

        /** Vertex count rounded down to whole quads. */
        int quadVertices() {
            return vertices - vertices % 4;
        }
    }

    GhostRecorder(class_4597 delegate, Capture capture) {
        this.delegate = delegate;
        this.capture = capture;
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        class_4588 buffer = delegate.getBuffer(layer);
        // record only quad layers, and never glint layers
        if (!Afterimage.capturePaused() && layer.method_23033() == class_293.class_5596.field_27382 && !Compat.isGlint(layer)) {
            RecordingConsumer recorder = new RecordingConsumer(buffer, capture);
            recorders.add(recorder);
            return recorder;
        }
        return buffer;
    }

    void finish() {
        // Each consumer is flushed before the capture is read, then released so the recorder holds
        // none of them.
        for (RecordingConsumer recorder : recorders) recorder.flush();
        recorders.clear();
    }
}
