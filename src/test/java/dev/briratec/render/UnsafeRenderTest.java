package dev.briratec.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.HitboxModule;
import dev.briratec.module.impl.unsafe.PlayerEspModule;
import dev.briratec.module.impl.unsafe.XRayModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_293;
import net.minecraft.class_7923;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hitboxes (job 43), player ESP (44) and the X-ray scan and render (45), as a frame draws them. */
class UnsafeRenderTest extends ModTest {
    private static final HitboxModule HITBOX = ModuleManager.get(HitboxModule.class);
    private static final PlayerEspModule ESP = ModuleManager.get(PlayerEspModule.class);
    private static final XRayModule XRAY = ModuleManager.get(XRayModule.class);

    @BeforeAll
    static void players() {
        host.addPlayer("Near", 0.5, 64, 10.5, null);
        host.addPlayer("Far", 0.5, 64, 60.5, null);
    }

    @AfterEach
    void off() {
        for (var module : List.of(HITBOX, ESP, XRAY)) {
            module.resetToDefaults();
            module.setEnabled(false);
        }
    }

    /** Vertices of one frame's batches of the mode, in view space (the camera at the origin). */
    private static List<class_287.Vertex> drawn(class_293.class_5596 mode) {
        List<class_287.Vertex> vertices = new ArrayList<>();
        frame(1);
        for (class_287.class_7433 batch : class_286.drawn()) if (batch.mode() == mode) vertices.addAll(batch.vertices());
        return vertices;
    }

    private static List<class_287.Vertex> diamonds(class_293.class_5596 mode) {
        return drawn(mode).stream().filter(v -> (v.argb() & 0xFFFFFF) == 0x4FE3E8).toList();
    }

    private static float farthest(List<class_287.Vertex> vertices) {
        float max = 0;
        for (class_287.Vertex v : vertices) max = Math.max(max, new Vector3f(v.x(), v.y(), v.z()).length());
        return max;
    }

    @Test
    void hitboxesOutlineNearbyPlayersWithTheirEyeLine() {
        HITBOX.setEnabled(true);
        List<class_287.Vertex> lines = drawn(class_293.class_5596.field_27377);
        // Twelve edges for the box and twelve for the eye line, of the near player alone.
        assertEquals(48, lines.size());
        assertTrue(farthest(lines) < 12, "far player or self drawn");
    }

    @Test
    void playerEspBoxesOtherPlayersWithinItsDistance() {
        ESP.setEnabled(true);
        ESP.style.set(1); // outline
        ESP.distance.set(40.0);
        List<class_287.Vertex> lines = drawn(class_293.class_5596.field_27377);
        assertEquals(24, lines.size());
        assertTrue(farthest(lines) < 12);
    }

    @Test
    void xrayShowsTheOresItScannedNearThePlayer() {
        class_2248 diamond = class_7923.field_41175.method_10223(class_2960.method_12829("minecraft:diamond_ore"));
        host.world.setBlock(new class_2338(3, 60, 2), diamond);
        // Within the scanned sections, but past the 48-block distance.
        host.world.setBlock(new class_2338(40, 60, 40), diamond);
        XRAY.setEnabled(true);
        host.ticks(10);
        // Drawn as fill and outline (the default style) in the ore's colour; the far one is out of range.
        List<class_287.Vertex> fill = diamonds(class_293.class_5596.field_27382);
        assertEquals(24, fill.size());
        assertEquals(24, diamonds(class_293.class_5596.field_27377).size());
        assertTrue(farthest(fill) < 8);
        // Blocks placed since are found by the periodic rescan; past the cap only the nearest are shown.
        XRAY.maxShown.set(100.0);
        for (int x = -5; x <= 5; x++) for (int z = 5; z <= 14; z++) host.world.setBlock(new class_2338(x, 60, z), diamond);
        host.ticks(125);
        fill = diamonds(class_293.class_5596.field_27382);
        assertEquals(2400, fill.size());
        assertTrue(farthest(fill) < 16, "the farthest row (z 14) is left out");
        // A block taken off the list is gone after the rescan.
        XRAY.removeBlock(diamond);
        host.ticks(10);
        assertEquals(0, diamonds(class_293.class_5596.field_27382).size());
    }
}
