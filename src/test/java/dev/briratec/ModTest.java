package dev.briratec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Starts the mod on the stand-in host, as the game does, and joins the local player to a world.
 * Each test class runs in its own JVM, so each gets a freshly started mod.
 */
public abstract class ModTest {
    @TempDir
    protected static Path runDir;
    protected static Host host;

    @BeforeAll
    static void startMod() {
        host = Host.start(runDir.resolve("config"));
        host.join("Player");
    }

    /** Ticks, then one frame, as the game runs them; what the frame drew comes back. */
    protected static class_332 frame(int ticks) {
        host.ticks(ticks);
        return host.frame();
    }

    /**
     * Calls a mixin's handler as the game would once the mixin is applied: on an instance of the
     * mixin class (a test makes one as {@code new SomeMixin() {}}), with the target's arguments.
     */
    protected static Object hook(Object mixin, String handler, Object... args) {
        for (Class<?> type = mixin.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(handler)) continue;
                method.setAccessible(true);
                try {
                    return method.invoke(mixin, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException("No handler " + handler);
    }
}
