/*
 * Drives each optimization module's decision hooks directly, the way its mixins call them, and
 * reads the answer from the callback: cancelled or not, or the value it now returns. Small helpers
 * build the callback, call hook on a fresh anonymous mixin instance and turn the result into a
 * boolean or a number. Where a hook reads state that a frame publishes, such as the camera or the
 * frustum, the test runs frame(1) first. Modules are switched on through on, which queues a
 * restore action in the shared RESTORE list. After each test, restore runs those actions and
 * removes every entity except the player, so settings and spawned entities do not leak into later
 * tests.
 */
package dev.briratec.module.impl.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.briratec.ModTest;
import dev.briratec.hud.impl.MusicHud;
import dev.briratec.mixin.BlockEntityRenderDispatcherMixin;
import dev.briratec.mixin.EntityRenderDispatcherMixin;
import dev.briratec.mixin.GameRendererMixin;
import dev.briratec.mixin.ItemEntityRendererMixin;
import dev.briratec.mixin.MinecraftClientMixin;
import dev.briratec.mixin.ParticleManagerMixin;
import dev.briratec.mixin.SignBlockEntityRendererMixin;
import dev.briratec.mixin.TextureManagerMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.music.CoverArt;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.imageio.ImageIO;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_332;
import net.minecraft.class_703;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Optimization modules (jobs 26, 27, 46-53), their hooks called as their mixins do. */
class OptimizationTest extends ModTest {
    /**
     * Holds undo actions queued by tests and helpers. It is static because on is static, and it is
     * emptied after each test so each action runs once.
     */
    private static final List<Runnable> RESTORE = new ArrayList<>();

    @AfterEach
    void restore() {
        RESTORE.forEach(Runnable::run);
        RESTORE.clear();
        // Clearing every entity but the player keeps the item-count and distance checks of later
        // tests from seeing entities spawned earlier.
        for (class_1297 entity : host.world.method_18112()) if (entity != host.player) host.world.removeEntity(entity);
    }

    /** Switches the module on, and off again after the test. */
    private static <M extends OptimizationModule> M on(Class<M> type) {
        M module = ModuleManager.get(type);
        // The prior enabled state is captured so that restore puts it back rather than forcing the
        // module off. resetToDefaults also undoes setting changes the test made, such as maxItems
        // or updateRate.
        boolean was = module.isEnabled();
        module.setEnabled(true);
        RESTORE.add(() -> {
            module.resetToDefaults();
            module.setEnabled(was);
        });
        return module;
    }

    private static class_243 camera() {
        // Gives the viewer position that rendered passes to the culling hook as its x, y, z
        // arguments.
        return host.client.field_1773.method_19418().method_19326();
    }

    /** Whether the entity-render decision lets the entity be drawn. */
    private static boolean rendered(class_1297 entity) {
        class_243 camera = camera();
        // The callback starts cancellable with no veto. The hook cancels it to hide the entity, so
        // an uncancelled callback means the entity is drawn.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("shouldRender", true);
        hook(new EntityRenderDispatcherMixin() {}, "briratec$cullEntity", entity, null,
                camera.field_1352, camera.field_1351, camera.field_1350, cir);
        return !cir.isCancelled();
    }

    private static <E extends class_1297> E spawn(E entity) {
        host.world.addEntity(entity);
        return entity;
    }

    /**
     * Implements class_1569 so the distance check sorts it under that interface's limit, which the
     * distance test brackets at 60 and 70 blocks. The position is set in the constructor so
     * callers can spawn it in one expression.
     */
    static final class Zombie extends class_1309 implements class_1569 {
        Zombie(class_1937 world, double x, double y, double z) {
            super(new class_1299<>("zombie", 0.6F, 1.95F), world, 20.0F);
            method_5808(x, y, z, 0.0F, 0.0F);
        }
    }

    @Test
    void entityOptimizationDrawsOnlyTheNearestItemsAndOneCopyOfAStack() {
        EntityOptimizationModule module = on(EntityOptimizationModule.class);
        // With a cap of 20, the 21 spawned items at z 1.5 to 21.5 split into the 20 nearest, which
        // are drawn, and the farthest, at index 20, which is culled.
        module.maxItems.set(20.0);
        List<class_1542> items = new ArrayList<>();
        for (int i = 1; i <= 21; i++) items.add(spawn(new class_1542(host.world, 0.5, 64, 0.5 + i, new class_1799(class_1802.field_8162, 1))));
        // The orb is farther away than every item, yet it is still drawn, so the cap counts only
        // items.
        class_1303 orb = spawn(new class_1303(host.world, 0.5, 64, 30));
        // One frame runs between spawning and asking the hooks, so the module works from entities
        // that are already in the world.
        frame(1);
        assertTrue(rendered(items.get(0)) && rendered(items.get(19)) && rendered(orb));
        assertFalse(rendered(items.get(20)));

        // No return value is preset. The hook sets the rendered amount to 1 when simpleStacks is
        // on, and leaves the callback untouched when it is off.
        CallbackInfoReturnable<Integer> copies = new CallbackInfoReturnable<>("getRenderedAmount", true);
        hook(new ItemEntityRendererMixin() {}, "briratec$simpleStacks", items.get(0).stack, copies);
        assertEquals(1, copies.getReturnValue());
        module.simpleStacks.set(false);
        copies = new CallbackInfoReturnable<>("getRenderedAmount", true);
        hook(new ItemEntityRendererMixin() {}, "briratec$simpleStacks", items.get(0).stack, copies);
        assertFalse(copies.isCancelled());
    }

    @Test
    void entityDistancesCullEachKindPastItsOwnLimit() {
        EntityDistanceModule module = on(EntityDistanceModule.class);
        frame(1);
        // At default settings, players at 100 and 140 blocks fall on either side of the player
        // limit.
        var near = host.addPlayer("Near", 0.5, 64, 100, null);
        var far = host.addPlayer("Far", 0.5, 64, 140, null);
        assertTrue(rendered(near));
        assertFalse(rendered(far));
        // Hostiles are matched before the living catch-all: 60 blocks is within 64, past 48.
        assertTrue(rendered(spawn(new Zombie(host.world, 0.5, 65.6, 60.5))));
        assertFalse(rendered(spawn(new Zombie(host.world, 0.5, 65.6, 70.5))));
        // An item at 40 blocks is already culled at defaults, closer than the hostile cases above.
        assertFalse(rendered(spawn(new class_1542(host.world, 0.5, 65.6, 40.5, class_1799.field_8037))));
        // The stand is placed after construction because its constructor takes only the world.
        class_1531 stand = spawn(new class_1531(host.world));
        stand.method_5808(0.5, 65.6, 50.5, 0, 0);
        assertFalse(rendered(stand));
        // What the player rides is always drawn.
        host.player.vehicle = far;
        far.passengers.add(host.player);
        assertTrue(rendered(far));
        host.player.vehicle = null;
        // With the module off the hook lets everything through, so the stand at 50 blocks, culled
        // above, is drawn again.
        module.setEnabled(false);
        assertTrue(rendered(stand));
    }

    /**
     * Builds a mixin whose particle map, set by reflection on its declared field, holds one sheet
     * of live placeholder particles. It then reports whether the limit hook let the new particle
     * be added.
     */
    private static boolean added(int live, class_703 particle) {
        ParticleManagerMixin mixin = new ParticleManagerMixin() {};
        Queue<class_703> sheet = new ArrayDeque<>();
        for (int i = 0; i < live; i++) sheet.add(new class_703(new class_238(0, 0, 0, 0.1, 0.1, 0.1)));
        try {
            Field particles = ParticleManagerMixin.class.getDeclaredField("field_3830");
            particles.setAccessible(true);
            particles.set(mixin, Map.of("opaque", sheet));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CallbackInfo ci = new CallbackInfo("addParticle", true);
        hook(mixin, "briratec$particleLimit", particle, ci);
        return !ci.isCancelled();
    }

    private static class_703 particleAt(double x, double y, double z) {
        return new class_703(new class_238(x - 0.1, y - 0.1, z - 0.1, x + 0.1, y + 0.1, z + 0.1));
    }

    @Test
    void particleLimitsRejectAtTheCapAndPastTheDistance() {
        ParticleOptimizationModule module = on(ParticleOptimizationModule.class);
        module.maxParticles.set(500.0);
        frame(1);
        class_703 near = particleAt(0.5, 65.6, 5);
        // With maxParticles at 500, 499 live particles leave room for one more, while 500 live
        // ones reject it.
        assertTrue(added(499, near));
        assertFalse(added(500, near));
        // Zero live particles but a position 60 blocks away is rejected on distance alone.
        assertFalse(added(0, particleAt(0.5, 65.6, 60)));
    }

    /**
     * The Operation stands for the original particle build. It only sets a flag, so built reports
     * whether the cull hook chose to call through.
     */
    private static boolean built(class_703 particle) {
        boolean[] built = {false};
        Operation<Void> original = args -> {
            built[0] = true;
            return null;
        };
        hook(new ParticleManagerMixin() {}, "briratec$cullParticle", particle, null, null, 0.0F, original);
        return built[0];
    }

    @Test
    void particleCullingSkipsParticlesOutsideTheFrustum() {
        // On by default; the frame publishes the frustum. The player looks along +z.
        frame(1);
        assertTrue(built(particleAt(0.5, 65.6, 10)));
        // The particle at z -10 is behind the camera, which looks along +z, so it falls outside
        // the frustum and is never built.
        assertFalse(built(particleAt(0.5, 65.6, -10)));
    }

    private static boolean textureTicked() {
        CallbackInfo ci = new CallbackInfo("tick", true);
        hook(new TextureManagerMixin() {}, "briratec$throttleAnimatedTextures", ci);
        return !ci.isCancelled();
    }

    @Test
    void animatedTexturesTickByMode() {
        AnimationOptimizationModule module = on(AnimationOptimizationModule.class);
        // Mode 0 ticks on every call, mode 1 on every other call, and mode 2 never.
        module.animatedTextures.set(0);
        assertTrue(textureTicked() && textureTicked());
        module.animatedTextures.set(1);
        int ticked = 0;
        for (int i = 0; i < 10; i++) if (textureTicked()) ticked++;
        // Every other call over 10 calls gives 5 ticks, whichever call the alternation starts on,
        // because 10 is even.
        assertEquals(5, ticked);
        module.animatedTextures.set(2);
        assertFalse(textureTicked() || textureTicked());
    }

    private static boolean blockEntityDrawn(class_2338 pos) {
        CallbackInfo ci = new CallbackInfo("render", true);
        // An anonymous class_2586 at the given position is enough for the hook's distance check.
        hook(new BlockEntityRenderDispatcherMixin() {}, "briratec$blockEntityDistance", new class_2586(pos) {}, 0.0F, null, null, ci);
        return !ci.isCancelled();
    }

    private static boolean signTextDrawn(class_2338 pos) {
        CallbackInfo ci = new CallbackInfo("renderText", true);
        hook(new SignBlockEntityRendererMixin() {}, "briratec$signTextDistance", pos, null, null, null, 0, 10, 90, true, ci);
        return !ci.isCancelled();
    }

    @Test
    void chunkTweaksCullFarBlockEntitiesAndSignText() {
        on(ChunkTweaksModule.class);
        frame(1);
        // At defaults, block entities at 40 blocks are drawn and those at 60 are not. Sign text
        // has a shorter limit, drawn at 20 blocks and hidden at 30.
        assertTrue(blockEntityDrawn(new class_2338(0, 65, 40)));
        assertFalse(blockEntityDrawn(new class_2338(0, 65, 60)));
        assertTrue(signTextDrawn(new class_2338(0, 65, 20)));
        assertFalse(signTextDrawn(new class_2338(0, 65, 30)));
    }

    private static int frameLimit() {
        // The return value is preset to 120 as the normal limit. The hook replaces it only when
        // the window is unfocused, and getReturnValueI reads it back as an int.
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("getFramerateLimit", true, 120);
        hook(new MinecraftClientMixin() {}, "briratec$dynamicFps", cir);
        return cir.getReturnValueI();
    }

    @Test
    void dynamicFpsCapsTheUnfocusedWindow() {
        // On by default; the window's iconified attribute is read from GLFW.
        assertEquals(120, frameLimit());
        host.client.focused = false;
        // Focus is restored through RESTORE, so a failed assertion below still leaves the window
        // focused for later tests.
        RESTORE.add(() -> host.client.focused = true);
        assertEquals(15, frameLimit());
    }

    /** One game frame: the render head hook, then the frame. */
    private static class_332 gameFrame() {
        // The frame-statistics hook runs before each frame, as the render head injection would, so
        // the diagnostics module sees frame timing. The CallbackInfo is not cancellable.
        hook(new GameRendererMixin() {}, "briratec$frameStats", 0.0F, 0L, true, new CallbackInfo("render", false));
        return host.frame();
    }

    @Test
    void diagnosticsBenchmarkMeasuresWithoutThenWithOptimizations() {
        DiagnosticsModule module = ModuleManager.get(DiagnosticsModule.class);
        // A 4-unit phase length keeps both benchmark phases short enough to finish within the 20 s
        // loop below. Defaults are restored through RESTORE because on is not used here.
        module.phaseLength.set(4.0);
        RESTORE.add(module::resetToDefaults);
        ParticleCullingModule culling = ModuleManager.get(ParticleCullingModule.class);
        // Switching the overlay off mid-run aborts it and resumes the optimizations.
        module.benchmark.run();
        gameFrame();
        // Once a frame has run under a started benchmark, particle culling is suspended for the
        // first phase.
        assertFalse(culling.active());
        module.setEnabled(false);
        assertTrue(culling.active() && !module.running());
        module.benchmark.run();
        boolean suspendedWhileMeasuringOff = false;
        boolean activeWhileMeasuringOn = false;
        String shown = "";
        // The loop polls in real time at 100 ms per frame, for at most 20 s. The texts are matched
        // by prefix because the panel clips them, and "Measuring witho" tells the first phase
        // apart from "Measuring with o".
        for (long end = System.currentTimeMillis() + 20_000; module.running() && System.currentTimeMillis() < end; ) {
            sleep(100);
            shown = gameFrame().shown();
            // The flags are ORed, so one matching frame in each phase is enough.
            if (shown.contains("Measuring witho")) suspendedWhileMeasuringOff |= !culling.active();
            if (shown.contains("Measuring with o")) activeWhileMeasuringOn |= culling.active();
        }
        assertTrue(suspendedWhileMeasuringOff && activeWhileMeasuringOn, shown);
        shown = gameFrame().shown();
        assertTrue(shown.contains("Result: ") && shown.contains(" FPS") && shown.contains("Memory: "), shown);
        // After the result is shown, culling is active again.
        assertTrue(culling.active());
    }

    @Test
    void hudOptimizationRedrawsTheHudOnlyAtItsRate() {
        // Five ordinary frames run before the module is switched on.
        for (int i = 0; i < 5; i++) frame(1);
        HudOptimizationModule module = on(HudOptimizationModule.class);
        module.updateRate.set(20.0);
        int redrawn = 0;
        int reused = 0;
        long start = System.nanoTime();
        // frame(0) runs frames without ticks as fast as the loop allows for 400 ms. A frame that
        // shows " FPS" was redrawn, and any other frame must have drawn the snapshot.
        while (System.nanoTime() - start < 400_000_000L) {
            if (frame(0).shown().contains(" FPS")) {
                redrawn++;
            } else {
                // Between updates the snapshot is drawn over the whole screen in place of the elements.
                assertTrue(class_286.drawn().stream().anyMatch(batch -> batch.vertices().contains(new class_287.Vertex(640, 360, 0, -1))));
                reused++;
            }
        }
        // 20 updates a second: at most 9 in 0.4 s, however fast the frames come.
        assertTrue(redrawn >= 1 && redrawn <= 9 && reused >= 1, redrawn + " redrawn, " + reused + " reused");
    }

    @Test
    void memoryManagementReleasesTheCoverOnceNoMusicIsShown() throws Exception {
        // The session file holds key=value lines in the same format MusicTest writes. The cover
        // image sits next to it under the name the art key gives.
        Path session = Path.of(System.getenv("BRIRATEC_MEDIA_SESSION"));
        Files.createDirectories(session.getParent());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", session.resolveSibling("cover.png").toFile());
        Files.writeString(session, "status=Playing\ntitle=Song\nartist=Artist\nduration=205000\nposition=1000\nart=cover.png\n");
        // The OS property is set to windows so that media detection runs. MusicTest shows that
        // linux reports detection as unavailable.
        System.setProperty("standin.os", "windows");
        RESTORE.add(() -> {
            System.clearProperty("standin.os");
            session.toFile().delete();
        });
        MusicHud hud = ModuleManager.get(MusicHud.class);
        hud.setEnabled(true);
        RESTORE.add(() -> hud.setEnabled(false));
        MemoryManagementModule module = ModuleManager.get(MemoryManagementModule.class);
        module.interval.set(10.0);
        RESTORE.add(module::resetToDefaults);
        // Frames are polled for up to 5 s, 40 ms apart, until the HUD has loaded the cover and
        // CoverArt reports an id.
        for (long end = System.currentTimeMillis() + 5000; CoverArt.currentId() == null && System.currentTimeMillis() < end; sleep(40)) frame(1);
        assertNotNull(CoverArt.currentId());
        host.ticks(200);
        // Two hundred ticks pass while the HUD is showing, and the cover is kept.
        assertNotNull(CoverArt.currentId());
        hud.setEnabled(false);
        host.ticks(200);
        // Once the HUD is off, the same number of ticks with a 10-unit interval is enough for
        // memory management to release the cover.
        assertNull(CoverArt.currentId());
    }
}
