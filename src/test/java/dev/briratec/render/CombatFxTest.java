/*
 * Drives the mod's world-stage drawing through real frames and checks what comes out. A listener
 * registered once keeps the batches drawn by the last world stage, and each test switches one
 * module on, runs timed frames so its clocks advance, then inspects those batches, the font's
 * in-world draws or a hook's result. Attacks go through the Fabric attack callback after the
 * player's ground flag and fall distance are set, and that pair is what separates a critical hit
 * from a plain one. The aspect-ratio tests call the game renderer mixin's handlers by name on an
 * instance whose client field is set by reflection. Modules and the world are shared across tests,
 * so each test turns its module off and removes what it placed.
 */
package dev.briratec.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.mixin.GameRendererMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AspectRatioModule;
import dev.briratec.module.impl.visuals.BlockOverlayModule;
import dev.briratec.module.impl.visuals.CriticalFxModule;
import dev.briratec.module.impl.visuals.HitFxModule;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** What the world render stages draw: the block overlay, the aspect ratio and the combat effects. */
class CombatFxTest extends ModTest {
    /** The batches drawn by the last frame's world stages. */
    static List<class_287.class_7433> world = List.of();

    @BeforeAll
    static void watchTheWorldStages() {
        // The copy freezes the list as it stands at the end of the world stages, before the HUD
        // draws its own batches into the same frame.
        WorldRenderEvents.LAST.register(context -> world = List.copyOf(class_286.drawn()));
    }

    /** Frames 40 ms apart for about the given time, so the effects' clocks run. */
    static void frames(int millis) {
        framesFor(millis, 40);
    }

    static class_1309 zombie() {
        // The zombie starts at 20 health, which the damage numbers below subtract from: 20 − 14
        // shows "6".
        class_1309 zombie = new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), host.world, 20.0F);
        zombie.method_5808(0.5, 64, 2.5, 0, 0);
        // The caller removes it again at the end of its test.
        host.world.addEntity(zombie);
        return zombie;
    }

    static void attack(class_1309 entity, boolean falling) {
        // A critical is asked for by lifting the player off the ground with a fall distance of
        // 1.0; a ground hit clears both values.
        host.player.onGround = !falling;
        host.player.field_6017 = falling ? 1.0F : 0.0F;
        // Fires every registered attack listener with the hand constant field_5808 and no hit
        // result.
        AttackEntityCallback.EVENT.invoker().interact(host.player, host.world, class_1268.field_5808, entity, null);
    }

    static List<class_287.class_7433> particles() {
        // Particle batches are picked by their vertex format field_1575 alone, so any other batch
        // in that format would be counted too.
        return world.stream().filter(batch -> batch.format() == class_290.field_1575).toList();
    }

    @Test
    void blockOverlayOutlinesAndFillsTheBlockInRange() {
        BlockOverlayModule overlay = ModuleManager.get(BlockOverlayModule.class);
        class_2338 pos = new class_2338(0, 65, 2);
        host.world.setBlock(pos, class_7923.field_41175.method_10223(class_2960.method_12829("minecraft:stone")));
        frames(80);
        assertTrue(world.isEmpty(), "off: the game's own outline");
        overlay.setEnabled(true);
        // The longer run gives the overlay's clock time to settle before its alphas are checked
        // against fixed values.
        frames(400);
        // Two batches of 24 vertices: the field_27382 fill first (six faces of four corners) and
        // the field_27377 edges second (twelve edges of two ends).
        assertEquals(2, world.size());
        assertEquals(class_293.class_5596.field_27382, world.get(0).mode());
        assertEquals(24, world.get(0).vertices().size());
        assertEquals(class_293.class_5596.field_27377, world.get(1).mode());
        assertEquals(24, world.get(1).vertices().size());
        // Accent colour; fill at 60% of the 45% opacity, edges at 2.2 times it.
        assertEquals(0xF2BE4B, world.get(0).vertices().get(0).argb() & 0xFFFFFF);
        // Fill alpha is 0.45 × 0.6 × 255 = 68.85, about 69; edge alpha is 0.45 × 2.2 × 255 =
        // 252.45, about 252; both within 2.
        assertEquals(Math.round(0.45F * 0.6F * 255), world.get(0).vertices().get(0).argb() >>> 24, 2);
        assertEquals(Math.round(0.45F * 2.2F * 255), world.get(1).vertices().get(0).argb() >>> 24, 2);
        // A range of 1.0 puts the stone out of reach; reset restores the default before later
        // tests run.
        overlay.range.set(1.0);
        frames(80);
        assertTrue(world.isEmpty(), "out of range");
        overlay.range.reset();
        overlay.setEnabled(false);
        host.world.setBlock(pos, class_2246.field_10124);
    }

    static GameRendererMixin gameRenderer() throws ReflectiveOperationException {
        GameRendererMixin mixin = new GameRendererMixin() { };
        // Sets field_4015 on the mixin to the host client before any handler is called on it.
        var client = GameRendererMixin.class.getDeclaredField("field_4015");
        client.setAccessible(true);
        client.set(mixin, host.client);
        return mixin;
    }

    /** Runs the projection and FOV hooks as frames do for about 0.8 s; the last aspect and FOV come back. */
    static float[] project(GameRendererMixin mixin) {
        float[] last = new float[2];
        // Forty steps of 20 ms, 800 ms in all; only the last step's aspect and FOV are returned.
        for (int waited = 0; waited < 800; waited += 20) {
            sleep(20);
            last[0] = (float) hook(mixin, "briratec$aspectRatio", 16F / 9F);
            // A fresh returnable seeded with 70 each step, so the value read back is what this
            // step's handler set.
            CallbackInfoReturnable<Double> fov = new CallbackInfoReturnable<>("getFov", true, 70.0);
            hook(mixin, "briratec$customFov", host.client.field_1773.method_19418(), 0F, true, fov);
            last[1] = fov.getReturnValue().floatValue();
        }
        return last;
    }

    @Test
    void aspectRatioStretchesTheProjectionAndSetsTheFov() throws ReflectiveOperationException {
        GameRendererMixin mixin = gameRenderer();
        AspectRatioModule aspect = ModuleManager.get(AspectRatioModule.class);
        aspect.setEnabled(true);
        aspect.customFov.set(true);
        float[] shown = project(mixin);
        // With the module on, the aspect becomes 4:3 (about 1.333) and the FOV 90; off, both go
        // back to the 16:9 and 70 passed in.
        assertEquals(4F / 3F, shown[0], 0.01);
        assertEquals(90, shown[1], 0.5);
        aspect.setEnabled(false);
        shown = project(mixin);
        assertEquals(16F / 9F, shown[0], 0.001);
        assertEquals(70, shown[1], 0.05);
        aspect.customFov.set(false);
    }

    @Test
    void aspectRatioBarsKeepTheProjectionAndCoverTheRest() throws ReflectiveOperationException {
        GameRendererMixin mixin = gameRenderer();
        AspectRatioModule aspect = ModuleManager.get(AspectRatioModule.class);
        aspect.setEnabled(true);
        aspect.fit.set(1);
        aspect.preset.set(4);
        // In this fit mode the aspect hook leaves 16:9 as it is; the fitting is done in the
        // projection hook instead.
        assertEquals(16F / 9F, project(mixin)[0], 0.001);
        // 21:9 in a 16:9 window: the scene shrinks to fit and bars cover top and bottom.
        Matrix4f projection = new Matrix4f();
        hook(mixin, "briratec$fitProjection", 70.0, new CallbackInfoReturnable<>("getBasicProjectionMatrix", false, projection));
        // Starting from an identity matrix, m00 comes out as (16/9) / (21/9) = 16/21, about 0.762.
        assertEquals((16F / 9F) / (21F / 9F), projection.m00(), 0.001);
        class_332 context = new class_332(host.client, host.client.method_22940().method_23000());
        aspect.renderBars(context);
        // In a 640 × 360 window the 21:9 scene is 640 / (21/9) ≈ 274.3 high, so each bar is (360 −
        // 274.3) / 2 ≈ 42.9.
        float bar = (360 - 640 / (21F / 9F)) / 2;
        List<class_332.Fill> bars = context.fills();
        // The top fill's height is the bar, the bottom fill starts at 360 − bar, and it spans the
        // full 640 width.
        assertEquals(2, bars.size());
        assertEquals(bar, bars.get(0).y2() - bars.get(0).y1(), 0.1);
        assertEquals(360 - bar, bars.get(1).y1(), 0.1);
        assertEquals(640, bars.get(1).x2() - bars.get(1).x1(), 0.001);
        aspect.fit.reset();
        aspect.preset.reset();
        aspect.setEnabled(false);
        // Runs the hooks once more with the module off, so its timed state is not carried into the
        // next test.
        project(mixin);
    }

    @Test
    void criticalHitBurstsOnlyOnAFallingFullStrengthHit() {
        ModuleManager.get(CriticalFxModule.class).setEnabled(true);
        class_1309 zombie = zombie();
        // The 1.2 s of frames before each attack lets the effects and timers of earlier hits run
        // out.
        frames(1200);
        attack(zombie, false);
        frames(40);
        assertTrue(particles().isEmpty(), "on the ground: no crit");
        attack(zombie, true);
        frames(40);
        assertFalse(particles().isEmpty());
        // The stars style: a flash and twelve sparkles at amount 100.
        assertEquals(13 * 4, particles().get(0).vertices().size());
        ModuleManager.get(CriticalFxModule.class).setEnabled(false);
        host.world.removeEntity(zombie);
        host.player.onGround = true;
    }

    @Test
    void hitEffectsAndDamageNumbersOnceHealthDrops() {
        ModuleManager.get(HitFxModule.class).setEnabled(true);
        class_1309 zombie = zombie();
        class_327 font = host.client.field_1772;
        frames(1200);
        attack(zombie, false);
        frames(40);
        assertFalse(particles().isEmpty());
        assertTrue(font.drawnInWorld().isEmpty(), "no number before the health drops");
        // The number waits for the health change: 20 → 14 on the next frame shows "6" in the
        // accent colour at full alpha.
        zombie.health = 14;
        frame(1);
        assertEquals("6", font.drawnInWorld().get(0).text());
        assertEquals(0xFFF2BE4B, font.drawnInWorld().get(0).color());
        // A critical hit (counted even with its own effects off) gets a gold number with a mark.
        frames(1200);
        attack(zombie, true);
        zombie.health = 9.5F;
        frame(1);
        // 14 − 9.5 = 4.5, marked with "!" and drawn in 0xFFFFD54F because the falling hit counted
        // as critical.
        assertEquals("4.5!", font.drawnInWorld().get(0).text());
        assertEquals(0xFFFFD54F, font.drawnInWorld().get(0).color());
        // A hit that takes no health within ten ticks shows no number.
        frames(1200);
        attack(zombie, false);
        // Eleven ticks pass before the drop, one more than the ten-tick window, so the loss from
        // 9.5 to 5 is not tied to the hit.
        host.ticks(11);
        zombie.health = 5;
        frames(80);
        assertTrue(font.drawnInWorld().isEmpty());
        ModuleManager.get(HitFxModule.class).setEnabled(false);
        host.world.removeEntity(zombie);
        host.player.onGround = true;
    }
}
