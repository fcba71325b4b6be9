package dev.briratec.hud;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Compat;
import dev.briratec.compat.Verts;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.DiagnosticsModule;
import dev.briratec.module.impl.optimization.HudOptimizationModule;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.Sprites;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1041;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Draws every HUD element each frame, either live or from a throttled offscreen snapshot, then the
 * diagnostics overlay.
 */
public final class HudRenderer {
    /** Drives the content animations of live HUD rendering. */
    private static final FrameClock CLOCK = new FrameClock();
    /** Separate clock so a freshly baked cache frame gets the real elapsed time. */
    private static final FrameClock CACHE_CLOCK = new FrameClock();
    /** Separate clock for the diagnostics overlay. */
    private static final FrameClock DIAGNOSTICS_CLOCK = new FrameClock();

    /**
     * Filled lazily on the first call with any HUD modules and never changed afterwards.
     */
    private static final List<HudModule> ELEMENTS = new ArrayList<>();

    private static class_6367 cache;
    private static long lastCacheNanos;

    private HudRenderer() {
    }

    public static void register() {
        Compat.onHud(HudRenderer::render);
    }

    /** Every HUD element currently registered. */
    public static List<HudModule> elements() {
        if (ELEMENTS.isEmpty()) {
            for (var module : ModuleManager.all()) {
                if (module instanceof HudModule element) {
                    ELEMENTS.add(element);
                }
            }
        }
        return ELEMENTS;
    }

    private static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            // Keeps the live clock advancing without a world so the next dt doesn't span the whole
            // gap.
            CLOCK.tick();
            return;
        }

        Sprites.ensure(client.method_22683().method_4495());
        Overlays.ensure();

        HudOptimizationModule optimization = ModuleManager.get(HudOptimizationModule.class);
        // Preview always renders live so edits show on every frame.
        if (optimization.active() && !HudModule.preview()) {
            // Ticked here too so switching back to live mode doesn't produce one huge dt.
            CLOCK.tick();
            renderCached(context, client, tickDelta, optimization);
        } else {
            // Frees the offscreen buffer while it isn't in use.
            releaseCache();
            float dt = CLOCK.tick();
            // Keeps the cache clock current so the first baked frame after switching gets a normal
            // dt.
            CACHE_CLOCK.tick();
            for (HudModule element : elements()) {
                element.render(context, client, dt, tickDelta);
            }
        }

        DiagnosticsModule diagnostics = ModuleManager.get(DiagnosticsModule.class);
        // Ticked even while disabled so enabling it doesn't start with a huge dt.
        float diagnosticsDt = DIAGNOSTICS_CLOCK.tick();
        if (diagnostics.isEnabled()) {
            diagnostics.render(context, diagnosticsDt);
        }
    }

    /**
     * Throttled mode: HUD elements render into an offscreen buffer and the snapshot is redrawn
     * every frame in between, its content refreshing at the configured rate. The diagnostics
     * overlay never comes through here — it always stays live.
     */
    private static void renderCached(class_332 context, class_310 client, float tickDelta,
            HudOptimizationModule optimization) {
        class_1041 window = client.method_22683();
        int width = window.method_4489();
        int height = window.method_4506();
        // A minimized window can report zero size; there is nothing to draw into.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Window size is in framebuffer pixels; a size change recreates the buffer.
        boolean resized = cache == null || cache.field_1482 != width || cache.field_1481 != height;
        if (resized) {
            releaseCache();
            cache = new class_6367(width, height, true, class_310.field_1703);
            cache.method_1236(0.0F, 0.0F, 0.0F, 0.0F);
        }

        long now = System.nanoTime();
        // A new buffer is blank, so a resize forces an immediate rebake regardless of the
        // interval.
        if (resized || now - lastCacheNanos >= optimization.intervalNanos()) {
            lastCacheNanos = now;
            float dt = CACHE_CLOCK.tick();

            context.method_51452(); // flush pending draws to the main target first
            // Clear to transparent before binding it as the write target, so old content doesn't
            // linger.
            cache.method_1230(class_310.field_1703);
            cache.method_1235(true);
            for (HudModule element : elements()) {
                element.render(context, client, dt, tickDelta);
            }
            context.method_51452(); // flush the elements into the cache texture

            // Rebind the main framebuffer so the blit and later draws go to the screen.
            client.method_1522().method_1235(true);
        }

        context.method_51452(); // keep the blit batch apart from the elements' batches

        // Blit the snapshot over the whole screen; the texture's V axis is flipped relative to screen Y.
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, cache.method_30277());
        RenderSystem.enableBlend();
        // Treats the snapshot's colour as already weighted by its alpha.
        RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableDepthTest();

        Matrix4f matrix = context.method_51448().method_23760().method_23761();
        // GUI-scaled size; the quad stretches the whole pixel-sized texture over the whole screen,
        // so it maps 1:1.
        float w = context.method_51421();
        float h = context.method_51443();
        Verts buffer = Verts.begin(class_293.class_5596.field_27382, class_290.field_1585);
        buffer.vertex(matrix, 0, 0, 0).texture(0.0F, 1.0F).next();
        buffer.vertex(matrix, 0, h, 0).texture(0.0F, 0.0F).next();
        buffer.vertex(matrix, w, h, 0).texture(1.0F, 0.0F).next();
        buffer.vertex(matrix, w, 0, 0).texture(1.0F, 1.0F).next();
        buffer.draw();

        // Restore default blend and depth state for whatever draws next.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
    }

    private static void releaseCache() {
        if (cache != null) {
            cache.method_1238();
            cache = null;
        }
    }
}
