/* Stand-in for Minecraft's Util (time, the operating system, worker threads), written from the mod's calls. */
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;


public final class class_156 {
    private class_156() {
    }

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static Executor method_18349() {
        return ForkJoinPool.commonPool();
    }

    /**
     * From the {@code os.name} property; the host may report another through {@code standin.os}
     * (for example {@code windows}) without changing what the JVM sees.
     */
    public static class_158 method_668() {
        String name = System.getProperty("standin.os", System.getProperty("os.name")).toLowerCase(Locale.ROOT);
        if (name.contains("win")) return class_158.field_1133;
        if (name.contains("mac")) return class_158.field_1137;
        if (name.contains("linux") || name.contains("unix")) return class_158.field_1135;
        return class_158.field_1132;
    }

    public enum class_158 {
        field_1133, field_1137, field_1135, field_1132
    }
}
