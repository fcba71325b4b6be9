package dev.briratec.optimization;

import java.util.Arrays;

/**
 * Frame time history and benchmark recording, measured with {@link System#nanoTime()}.
 */
public final class FrameStats {
    /**
     * Size of the ring buffer: the last 240 frame times.
     */
    public static final int HISTORY = 240;

    private static final float[] frameMs = new float[HISTORY];
    private static int cursor;
    private static int filled;
    private static long lastNanos;

    private static boolean recording;
    private static int recordedFrames;
    private static double recordedMs;
    private static float[] recorded = new float[4096];

    private FrameStats() {
    }

    /** Call once per completed frame: the interval since the previous call is one frame. */
    public static void onFrame() {
        long now = System.nanoTime();
        // The first call only stores a timestamp. A frame needs two calls.
        if (lastNanos != 0L) {
            float ms = (now - lastNanos) / 1_000_000.0F;
            frameMs[cursor] = ms;
            // cursor always points at the next slot to write, so the newest frame is at
            // cursor - 1.
            cursor = (cursor + 1) % HISTORY;
            filled = Math.min(HISTORY, filled + 1);

            if (recording) {
                // Doubles from 4096 with no upper cap while recording continues.
                if (recordedFrames == recorded.length) recorded = Arrays.copyOf(recorded, recorded.length * 2);
                recorded[recordedFrames++] = ms;
                recordedMs += ms;
            }
        }
        lastNanos = now;
    }

    /** The frame time {@code i} frames ago; 0 for frames that were never recorded. */
    public static float frame(int i) {
        if (i >= filled) return 0.0F;
        // floorMod wraps negative indexes, e.g. cursor 0 and i 0 give slot 239.
        return frameMs[Math.floorMod(cursor - 1 - i, HISTORY)];
    }

    public static int filled() {
        return filled;
    }

    public static float averageMs() {
        if (filled == 0) return 0.0F;
        double sum = 0.0D;
        // Summing slots 0 to filled - 1 works because slots fill from 0 before the buffer wraps.
        for (int i = 0; i < filled; i++) sum += frameMs[i];
        return (float) (sum / filled);
    }

    public static void startRecording() {
        recording = true;
        recordedFrames = 0;
        recordedMs = 0.0D;
    }

    /** Stops recording and returns {average fps, average frame ms, 1% low fps}. */
    public static float[] stopRecording() {
        recording = false;
        if (recordedFrames == 0 || recordedMs <= 0.0D) return new float[]{0.0F, 0.0F, 0.0F};

        float avgMs = (float) (recordedMs / recordedFrames);
        float[] sorted = Arrays.copyOf(recorded, recordedFrames);
        Arrays.sort(sorted);
        // Index of the 99th percentile in ascending frame times, e.g. 500 frames gives index 495.
        int index = Math.min(recordedFrames - 1, (int) Math.floor(recordedFrames * 0.99D));
        float worst1Ms = sorted[index];
        return new float[]{
                (float) (recordedFrames * 1000.0D / recordedMs),
                avgMs,
                worst1Ms > 0.0F ? 1000.0F / worst1Ms : 0.0F
        };
    }
}
