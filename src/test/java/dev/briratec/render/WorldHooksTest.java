/*
 * Calls world-render mixin handlers directly, as their injections would, using anonymous mixin
 * instances, CallbackInfo objects from ci() and Operation lambdas for wrapped calls, then checks
 * what they return or what the next frame draws. A LAST-stage listener records how many batches
 * the world stages drew, so quads() can ignore the HUD's batches and read only the world's
 * field_27382 vertices. Timed features run on real sleeps between calls, so their clocks advance
 * with wall time. Each test enables one module and disables it before it ends, since modules are
 * shared across tests.
 */
package dev.briratec.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.briratec.ModTest;
import dev.briratec.mixin.ClientWorldMixin;
import dev.briratec.mixin.EntityRendererMixin;
import dev.briratec.mixin.ItemEntityRendererMixin;
import dev.briratec.mixin.LightmapTextureManagerMixin;
import dev.briratec.mixin.LivingEntityRendererMixin;
import dev.briratec.mixin.ParticleManagerMixin;
import dev.briratec.mixin.WorldRendererMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.FullbrightModule;
import dev.briratec.module.impl.unsafe.PlayerEspModule;
import dev.briratec.module.impl.unsafe.XRayModule;
import dev.briratec.module.impl.visuals.AfterimageModule;
import dev.briratec.module.impl.visuals.CriticalFxModule;
import dev.briratec.module.impl.visuals.ItemPhysicsModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1087;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_809;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The world-render hooks of issue 10, each called as its mixin calls it: item physics (job 33),
 * afterimages (34), the X-ray rescan, the vanilla crits, fullbright (42) and the ESP glow colour.
 */
class WorldHooksTest extends ModTest {
    private static final int LIGHT = 0xF000F0;

    /** Batches drawn by the end of the world stages (the HUD's come after). */
    private static int worldBatches;

    @BeforeAll
    static void countWorldBatches() {
        // Only a count is kept; quads() cuts the whole frame's list down to this many entries from
        // its start.
        WorldRenderEvents.LAST.register(context -> worldBatches = class_286.drawn().size());
    }

    /** The vertices of the next frame's quad batches in the world. */
    private static List<class_287.Vertex> quads() {
        List<class_287.Vertex> vertices = new ArrayList<>();
        frame(1);
        // The first worldBatches entries are those drawn by the end of the world stages.
        for (class_287.class_7433 batch : class_286.drawn().subList(0, worldBatches)) {
            if (batch.mode() == class_293.class_5596.field_27382) vertices.addAll(batch.vertices());
        }
        return vertices;
    }

    // ── Item physics ────────────────────────────────────────────────

    /** One frame of the item's render up to its first copy: the tumble angle the copy is drawn at. */
    private static float tumble(ItemEntityRendererMixin mixin, class_1087 model, class_1542 item) {
        // Begin and copy are called in the order the render calls them. The tumble is read as the
        // rotation about the x axis, atan2(m12, m11): m11 = 0 and m12 = 1 give 90°.
        hook(mixin, "briratec$beginItemPhysics", model, item);
        class_4587 matrices = new class_4587();
        hook(mixin, "briratec$beforeCopy", item, 0F, 0F, matrices, host.client.method_22940().method_23000(), LIGHT, ci());
        Matrix4f m = matrices.method_23760().method_23761();
        return (float) Math.toDegrees(Math.atan2(m.m12(), m.m11()));
    }

    @Test
    void droppedItemTumblesWhileFallingAndSettlesOnLanding() throws InterruptedException {
        ItemPhysicsModule module = ModuleManager.get(ItemPhysicsModule.class);
        module.setEnabled(true);
        module.landing.set(2); // instant
        ItemEntityRendererMixin mixin = new ItemEntityRendererMixin() { };
        class_1087 block = new class_1087(true, new class_809(new class_804(new Vector3f(0, 0.125F, 0), new Vector3f(0.25F))));
        class_1542 item = new class_1542(host.world, 0.5, 66, 2.5, new class_1799(class_1802.field_22027, 3));
        // The item starts in the air, so its first frames tumble.
        item.onGround = false;
        item.field_7203 = 1.0F;

        float start = tumble(mixin, block, item);
        // Airborne: lifted 0.12 above its rest in place of the bob, and tumbling from frame to frame.
        assertEquals(0.121F, (float) hook(mixin, "briratec$restHeight", 0.3F), 1e-5F);
        // Real 40 ms sleeps between frames let the time-based tumble advance; two calls with no
        // time between them could read the same angle.
        Thread.sleep(40);
        float falling = tumble(mixin, block, item);
        assertNotEquals(start, falling, 0.5F);

        item.onGround = true;
        Thread.sleep(40);
        float landed = tumble(mixin, block, item);
        // IEEEremainder by 90 is 0 only at a multiple of 90, such as 180 or −90, so the block
        // lands flat on a face; the next frame then keeps that angle.
        assertEquals(0, Math.IEEEremainder(landed, 90), 1e-3, "a block rests on a face");
        Thread.sleep(40);
        assertEquals(landed, tumble(mixin, block, item), 1e-3);

        // The copy count of 3 passes through unchanged until stacks is set to 2, which draws a
        // single copy.
        assertEquals(3, hook(mixin, "briratec$renderedAmount", 3));
        module.stacks.set(2); // single
        assertEquals(1, hook(mixin, "briratec$renderedAmount", 3));
        // Disabled: the vanilla bob and copy count again.
        module.setEnabled(false);
        // Begin runs again after disabling, so the handlers see this frame with the module off.
        hook(mixin, "briratec$beginItemPhysics", block, item);
        assertEquals(0.3F, (float) hook(mixin, "briratec$restHeight", 0.3F));
        assertEquals(3, hook(mixin, "briratec$renderedAmount", 3));
    }

    // ── Afterimages ─────────────────────────────────────────────────

    private static void quad(class_4588 buffer, float z) {
        // A 0.6-wide, 1.8-high quad at depth z, moved down by 1.6 so its corners run from y −1.6
        // to 0.2; corner 1 has x 0.3 and corner 2 has y 0.2.
        float[][] corners = {{-0.3F, 0F}, {0.3F, 0F}, {0.3F, 1.8F}, {-0.3F, 1.8F}};
        for (float[] c : corners) buffer.method_22912(c[0], c[1] - 1.6F, z).method_1336(255, 255, 255, 255).method_22914(0, 0, 1).method_1344();
    }

    @Test
    void bodyDrawnThroughTheWrappedConsumersLeavesATrailOnLaterFrames() throws InterruptedException {
        AfterimageModule module = ModuleManager.get(AfterimageModule.class);
        module.setEnabled(true);
        host.client.field_1690.method_31043(class_5498.field_26665); // third person
        frame(1);
        class_4597.class_4598 consumers = host.client.method_22940().method_23000();
        LivingEntityRendererMixin body = new LivingEntityRendererMixin() { };
        EntityRendererMixin renderer = new EntityRendererMixin() { };
        class_4587 matrices = new class_4587();

        // Begin returns wrapped consumers; what is drawn through them before end is recorded for
        // the trail.
        class_4597 wrapped = (class_4597) hook(body, "briratec$beginAfterimage", consumers, host.player);
        quad(wrapped.getBuffer(new class_1921("entity_solid", class_293.class_5596.field_27382)), -4F);
        // The name label, drawn inside the body's render, is left out of the trail.
        hook(renderer, "briratec$pauseAfterimage", host.player, 0F, 0F, matrices, wrapped, LIGHT, ci());
        quad(wrapped.getBuffer(new class_1921("text", class_293.class_5596.field_27382)), -4F);
        hook(renderer, "briratec$resumeAfterimage", host.player, 0F, 0F, matrices, wrapped, LIGHT, ci());
        hook(body, "briratec$endAfterimage", host.player, 0F, 0F, matrices, wrapped, LIGHT, ci());
        consumers.method_22993();

        Thread.sleep(60);
        // After 60 ms a later frame draws the recorded quad with its corners and depth −4, and the
        // next frame draws it again, so one frame does not use it up.
        List<class_287.Vertex> trail = quads();
        assertEquals(4, trail.size());
        assertEquals(0.3F, trail.get(1).x(), 1e-3F);
        assertEquals(0.2F, trail.get(2).y(), 1e-3F);
        assertEquals(-4F, trail.get(2).z(), 1e-3F);
        assertEquals(4, quads().size());
        // Gone once older than the trail's length (0.6 s).
        Thread.sleep(650);
        assertEquals(0, quads().size());
        module.setEnabled(false);
    }

    // ── X-ray ───────────────────────────────────────────────────────

    @Test
    void blockChangeQueuesItsSectionForARescan() {
        XRayModule xray = ModuleManager.get(XRayModule.class);
        class_2248 diamond = class_7923.field_41175.method_10223(class_2960.method_12829("minecraft:diamond_ore"));
        class_2248 air = class_7923.field_41175.method_10223(class_2960.method_12829("minecraft:air"));
        class_2338 pos = new class_2338(3, 60, 2);
        host.world.setBlock(pos, diamond);
        xray.setEnabled(true);
        // Forty ticks let the first scan find the ore: 24 vertices, one block's six faces.
        host.ticks(40);
        assertEquals(24, quads().size());

        // Well before the periodic rescan (120 ticks), only the update makes the section scanned again.
        host.world.setBlock(pos, air);
        // Nine ticks after the block is cleared, the ore is still drawn, because nothing has
        // queued its section.
        host.ticks(9);
        assertEquals(24, quads().size());
        // The handler receives the position, the new state and the value 3 as a block update
        // passes them; nine more ticks then rescan the section and the ore is gone.
        hook(new ClientWorldMixin() { }, "briratec$xrayBlockChanged", pos, host.world.blockState(pos), 3, ci());
        host.ticks(9);
        assertEquals(0, quads().size());
        xray.setEnabled(false);
    }

    // ── Critical hits ───────────────────────────────────────────────

    private static boolean emitterDropped(class_2394 particle) {
        // Returns whether the handler cancelled the emit for the given particle effect.
        CallbackInfo ci = ci();
        hook(new ParticleManagerMixin() { }, "briratec$hideVanillaCrits", host.player, particle, ci);
        return ci.isCancelled();
    }

    @Test
    void vanillaCritParticlesHiddenOnlyWithTheModuleAndItsSwitchOn() {
        CriticalFxModule crit = ModuleManager.get(CriticalFxModule.class);
        assertFalse(emitterDropped(class_2398.field_11205));
        crit.setEnabled(true);
        assertTrue(emitterDropped(class_2398.field_11205));
        // A new class_2400 instance is not the field_11205 constant, so it is let through.
        assertFalse(emitterDropped(new class_2400()), "other emitters stay");
        crit.hideVanilla.set(false);
        assertFalse(emitterDropped(class_2398.field_11205));
        crit.setEnabled(false);
    }

    // ── Fullbright ──────────────────────────────────────────────────

    /**
     * Frames of the light-map update from the vanilla gamma 0.5 until no rebuild is asked for: the
     * gamma each frame built the map with.
     */
    private static List<Float> lightmapFrames(LightmapTextureManagerMixin lightmap) throws Exception {
        // field_4135 is cleared before each step and read after it; the loop ends when a step
        // leaves it false or after 6 s, so a fade that never settles still ends.
        Field dirty = LightmapTextureManagerMixin.class.getDeclaredField("field_4135");
        dirty.setAccessible(true);
        List<Float> gammas = new ArrayList<>();
        long end = System.nanoTime() + 6_000_000_000L;
        do {
            dirty.setBoolean(lightmap, false);
            hook(lightmap, "briratec$fullbrightFade", 1F, ci());
            // Each step records the gamma the handler returns for vanilla 0.5.
            gammas.add((Float) hook(lightmap, "briratec$fullbrightGamma", 0.5F));
            Thread.sleep(15);
        } while (dirty.getBoolean(lightmap) && System.nanoTime() < end);
        return gammas;
    }

    @Test
    void lightmapEasesToTheChosenIntensityAndBack() throws Exception {
        FullbrightModule fullbright = ModuleManager.get(FullbrightModule.class);
        LightmapTextureManagerMixin lightmap = new LightmapTextureManagerMixin() { };
        // At rest the first step leaves the flag false, so exactly one value, 0.5, is recorded.
        assertEquals(List.of(0.5F), lightmapFrames(lightmap), "at rest: vanilla, no rebuild");

        fullbright.intensity.set(2); // strong
        fullbright.setEnabled(true);
        List<Float> in = lightmapFrames(lightmap);
        // More than ten steps and a middle value strictly between 0.5 and 7.5 show the change
        // spread over many frames rather than one jump.
        assertEquals(7.5F, in.get(in.size() - 1));
        assertTrue(in.size() > 10 && in.get(in.size() / 2) > 0.5F && in.get(in.size() / 2) < 7.5F, "eased: " + in);

        fullbright.setEnabled(false);
        List<Float> out = lightmapFrames(lightmap);
        assertEquals(0.5F, out.get(out.size() - 1));
        // Fading out, the last value is back at 0.5 and the middle one is still above it.
        assertTrue(out.get(out.size() / 2) > 0.5F, "eased: " + out);
    }

    // ── Player ESP glow ─────────────────────────────────────────────

    @Test
    void espGlowOutlinesThePlayersItTargetsInItsColour() {
        PlayerEspModule esp = ModuleManager.get(PlayerEspModule.class);
        class_742 other = host.addPlayer("Glow", 0.5, 64, 8.5, null);
        esp.setEnabled(true);
        esp.useAccent.set(false);
        esp.color.set(0x4E9CF5);
        frame(1);
        WorldRendererMixin mixin = new WorldRendererMixin() { };
        // The wrapped team-colour call returns 0xFFFFFF, the value the handler leaves in place
        // when it does not recolour.
        Operation<Integer> team = args -> 0xFFFFFF;
        // With useAccent off, a targeted other player gets the set 0x4E9CF5; the own player and
        // style 1 keep the team's 0xFFFFFF.
        assertEquals(0x4E9CF5, hook(mixin, "briratec$espGlowColor", other, team));
        assertEquals(0xFFFFFF, hook(mixin, "briratec$espGlowColor", host.player, team), "own player keeps its colour");
        esp.style.set(1); // outline boxes, no glow
        assertEquals(0xFFFFFF, hook(mixin, "briratec$espGlowColor", other, team));
        esp.setEnabled(false);
    }
}
