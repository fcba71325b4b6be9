/* Stand-in for Minecraft's MinecraftClient (the client), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;


/**
 * The client: one instance, made by the host with its window. The host connects it to a world,
 * sets the frame's tick delta and frame rate, and drains {@link #execute} tasks each tick.
 */
public class class_310 {
    private static class_310 instance;

    public static final boolean field_1703 = false;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public boolean field_1730 = true;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    public final class_757 field_1773 = new class_757(this);
    public final class_309 field_1774 = new class_309();

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_4599 buffers = new class_4599();
    private final class_1144 sounds = new class_1144();
    private final class_1060 textures = new class_1060();
    private final class_1076 languages = new class_1076();
    private final class_3300 resources = new class_3300();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();
    private class_1297 cameraEntity;

    // Host state, set by the example and the tests.
    public class_634 networkHandler;
    public class_4071 overlay;
    public float tickDelta;
    public int currentFps = 60;
    public boolean focused = true;
    public boolean running = true;

    public class_310(class_1041 window) {
        this.window = window;
        this.framebuffer = new class_6367(window.method_4489(), window.method_4506(), true, field_1703);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public float method_1488() {
        return tickDelta;
    }

    public int method_47599() {
        return currentFps;
    }

    public boolean method_1569() {
        return focused;
    }

    public void method_1592() {
        running = false;
    }

    public class_4071 method_18506() {
        return overlay;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1297 method_1560() {
        return cameraEntity;
    }

    public void method_1504(class_1297 entity) {
        cameraEntity = entity;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_4599 method_22940() {
        return buffers;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_1076 method_1526() {
        return languages;
    }

    public class_3300 method_1478() {
        return resources;
    }

    /** Removes the old screen, then sets up the new one at the window's scaled size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.scaledWidth(), window.scaledHeight());
    }

    /** Runs the task now on the client's thread, else on the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** Runs the tasks other threads queued. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }
}
