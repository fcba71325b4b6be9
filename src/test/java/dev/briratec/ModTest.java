package dev.briratec;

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
}
