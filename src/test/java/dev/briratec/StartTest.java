/*
 * Boots the mod through its entrypoints, then checks the reported version, that over forty modules
 * registered, and that a drawn frame shows the watermark's name pieces and FPS unit.
 */
package dev.briratec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.module.ModuleManager;

import org.junit.jupiter.api.Test;

class StartTest extends ModTest {
    @Test
    void startsThroughItsEntrypointsAndDrawsTheHud() {
        assertEquals("1.0.0", BriraTec.version());
        assertTrue(ModuleManager.all().size() > 40);
        frame(2);
        String shown = frame(2).shown();
        assertTrue(shown.contains("Brira") && shown.contains("Tec") && shown.contains(".cc"), shown);
        assertTrue(shown.contains(" FPS"), shown);
    }
}
