/*
 * Replaces the world's block outline with a configurable overlay: on each outline event it checks
 * the module, the range and the shape, then draws edges, a fill, both, or an additive glow around
 * every box of the outline shape. Static fields carry state between frames: the last hovered
 * position, a slide offset that starts the overlay at the previous block and decays toward the new
 * one, a fade multiplier, and the previous frame time used for dt. Each draw helper fills one
 * vertex buffer, sets a shader and draws it, while the event handler sets blend, depth, cull and
 * polygon-offset state around them and resets it afterwards.
 */
package dev.briratec.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.BlockOverlayModule;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

public final class BlockOverlayRenderer {

    /**
     * Block hovered on the previous event; null after the module was off or no world existed, so
     * the next block starts without a slide.
     */
    private static class_2338 lastPos;
    /**
     * slideX, slideY and slideZ are added to the drawn position in block units and shrink toward
     * zero each frame.
     */
    private static double slideX;
    private static double slideY;
    private static double slideZ;
    /**
     * Multiplier in 0..1 on alpha, eased toward 1 every frame and lowered when the hovered block
     * changes.
     */
    private static float fade;
    /**
     * Nanosecond time of the previous event; 0 means none yet, which makes the first dt zero.
     */
    private static long lastNanos;

    private BlockOverlayRenderer() {
    }

    /**
     * Each call adds another listener to the event, so this should run once.
     */
    public static void register() {
        WorldRenderEvents.BLOCK_OUTLINE.register(BlockOverlayRenderer::onBlockOutline);
    }

    /**
     * Runs on {@link WorldRenderEvents#BLOCK_OUTLINE}.
     * <ul>
     *   <li>Returning {@code false} cancels vanilla's outline; the overlay draws instead (or nothing,
     *       when the block is out of range or has an empty outline shape).</li>
     *   <li>Returning {@code true} leaves vanilla's outline alone; this happens when the module is
     *       disabled or there is no world.</li>
     * </ul>
     * The previously hovered block is remembered so the overlay can slide between neighbours.
     */
    private static boolean onBlockOutline(WorldRenderContext context, WorldRenderContext.BlockOutlineContext hit) {
        BlockOverlayModule module = ModuleManager.get(BlockOverlayModule.class);
        if (!module.isEnabled() || context.world() == null) {
            lastPos = null;
            return true;
        }

        long now = System.nanoTime();
        // Seconds since the last event, capped at 0.1: at 60 fps about 0.0167, while a two-second
        // stall only advances the animation by a tenth of a second.
        float dt = lastNanos == 0L ? 0.0F : Math.min((now - lastNanos) / 1_000_000_000F, 0.1F);
        lastNanos = now;

        class_2338 pos = hit.blockPos();
        double camX = hit.cameraX();
        double camY = hit.cameraY();
        double camZ = hit.cameraZ();

        double range = module.range.get().doubleValue();
        // The range is squared before comparing, so this value is treated as a squared distance;
        // returning false still suppresses the vanilla outline.
        if (pos.method_10268(camX, camY, camZ) > range * range) return false;

        class_265 shape = hit.blockState().method_26172(context.world(), pos,
                class_3726.method_16195(hit.entity()));
        if (shape.method_1110()) return false;

        // slide bookkeeping
        if (!pos.equals(lastPos)) {
            // Only a previous block within the 4.0 threshold slides; anything else restarts at the
            // new block with fade at 0.
            if (lastPos != null && lastPos.method_10262(pos) <= 4.0) {
                // Adding old minus new makes the overlay first appear at the old block: moving
                // from x=5 to x=6 adds -1, so ox equals 5 minus camX on that frame. Adding rather
                // than assigning keeps a slide already in progress.
                slideX += lastPos.method_10263() - pos.method_10263();
                slideY += lastPos.method_10264() - pos.method_10264();
                slideZ += lastPos.method_10260() - pos.method_10260();
                // Caps fade at 0.75 so a slide dims the overlay briefly instead of restarting it
                // from invisible.
                fade = Math.min(fade, 0.75F);
            } else {
                slideX = slideY = slideZ = 0.0D;
                fade = 0F;
            }
            lastPos = pos.method_10062();
        }
        float speed = module.speed.floatValue();
        // Frame-rate independent decay: at dt 0.05 the factor is about 0.37, at 60 fps about 0.72,
        // and dt 0 leaves the slide unchanged.
        float decay = (float) Math.exp(-20.0D * dt);
        slideX *= decay;
        slideY *= decay;
        slideZ *= decay;
        fade = Anim.approach(fade, 1F, 14F, dt);

        double ox = pos.method_10263() - camX + slideX;
        double oy = pos.method_10264() - camY + slideY;
        double oz = pos.method_10260() - camZ + slideZ;

        int rgb = FxColor.baseColor(module.baseColor(), module.rainbow.isOn(), speed, 0F);
        // Opacity is a percentage: 50 with fade 1 gives alpha 0.5.
        float alpha = (module.opacity.floatValue() / 100F) * fade;
        if (module.shader.is("pulse")) alpha *= FxColor.pulse(speed, 0F);
        boolean gradient = module.shader.is("gradient");

        Matrix4f matrix = context.matrixStack().method_23760().method_23761();
        class_4587.class_4665 normals = context.matrixStack().method_23760();
        // Thickness scales by method_4506 divided by 1080, never below 1: 2160 doubles the width,
        // 720 leaves it unchanged.
        float lineWidth = (float) (module.thickness.get().doubleValue() * Math.max(1D,
                class_310.method_1551().method_22683().method_4506() / 1080D));

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // Depth testing hides the overlay behind nearer geometry, while disabled depth writes keep
        // translucent faces from hiding each other.
        RenderSystem.depthMask(false);
        // Faces draw from both sides, including when the camera is inside a box.
        RenderSystem.disableCull();
        RenderSystem.enablePolygonOffset();
        // The negative offset pulls the overlay toward the camera so it wins the depth test
        // against the block's own faces.
        RenderSystem.polygonOffset(-1.0F, -10.0F);

        // Edge alpha is raised and capped at 1 so lines stay visible at low opacity: 0.4 becomes
        // 0.8 here.
        switch (module.fill.index()) {
            case 0 -> drawEdges(matrix, normals, shape, ox, oy, oz, rgb,
                    Math.min(1F, alpha * 2F), lineWidth, gradient);
            case 1 -> drawFill(matrix, shape, ox, oy, oz, rgb, alpha, gradient);
            case 2 -> {
                drawFill(matrix, shape, ox, oy, oz, rgb, alpha * 0.6F, gradient);
                drawEdges(matrix, normals, shape, ox, oy, oz, rgb,
                        Math.min(1F, alpha * 2.2F), lineWidth, gradient);
            }
            default -> {
                // Additive blending makes the fill and shells brighten what lies behind them.
                RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA,
                        GlStateManager.class_4534.ONE);
                drawFill(matrix, shape, ox, oy, oz, rgb, alpha * 0.35F, gradient);
                // Three shells, each larger and fainter (0.5, 0.28, 0.14 of alpha), give a soft
                // falloff.
                float[] grow = {0.012F, 0.03F, 0.055F};
                float[] strength = {0.50F, 0.28F, 0.14F};
                for (int i = 0; i < grow.length; i++) {
                    drawShell(matrix, shape, ox, oy, oz, grow[i], rgb, alpha * strength[i]);
                }
                drawEdges(matrix, normals, shape, ox, oy, oz, rgb,
                        Math.min(1F, alpha * 2.2F), lineWidth, false);
                RenderSystem.defaultBlendFunc();
            }
        }

        // Resets to fixed defaults rather than saved values, so every branch leaves the same
        // state.
        RenderSystem.polygonOffset(0F, 0F);
        RenderSystem.disablePolygonOffset();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.lineWidth(1F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        return false;
    }

    /**
     * All boxes of the shape go into one buffer, drawn once after its shader is set.
     */
    private static void drawFill(Matrix4f matrix, class_265 shape, double ox, double oy, double oz,
                                 int rgb, float alpha, boolean gradient) {
        Verts buffer = Verts.begin(class_293.class_5596.field_27382, class_290.field_1576);
        // With gradient, top corners are mixed 45% toward white at 0.35 of alpha, so the fill
        // fades upward.
        int top = gradient ? Theme.mix(rgb, 0xFFFFFF, 0.45F) : rgb;
        float topAlpha = gradient ? alpha * 0.35F : alpha;
        for (class_238 box : shape.method_1090()) {
            // method_989 applies the camera-relative offset and method_1014 the 0.002 margin, the
            // same pair drawShell uses with its grow value.
            box = box.method_989(ox, oy, oz).method_1014(0.002D);
            box(buffer, matrix, box, rgb, alpha, top, topAlpha);
        }
        RenderSystem.setShader(class_757::method_34540);
        buffer.draw();
    }

    /**
     * Like drawFill but with one colour and a caller-chosen grow, used for the glow layers.
     */
    private static void drawShell(Matrix4f matrix, class_265 shape,
                                  double ox, double oy, double oz,
                                  float grow, int rgb, float alpha) {
        Verts buffer = Verts.begin(class_293.class_5596.field_27382, class_290.field_1576);
        for (class_238 box : shape.method_1090()) {
            box = box.method_989(ox, oy, oz).method_1014(grow);
            box(buffer, matrix, box, rgb, alpha, rgb, alpha);
        }
        RenderSystem.setShader(class_757::method_34540);
        buffer.draw();
    }

    private static void drawEdges(Matrix4f matrix, class_4587.class_4665 normals, class_265 shape,
                                  double ox, double oy, double oz,
                                  int rgb, float alpha, float width, boolean gradient) {
        // Each edge contributes two vertices carrying its direction as the normal.
        Verts buffer = Verts.begin(class_293.class_5596.field_27377, class_290.field_29337);
        int top = gradient ? Theme.mix(rgb, 0xFFFFFF, 0.5F) : rgb;
        double minY = shape.method_1091(class_2350.class_2351.field_11052);
        double maxY = shape.method_1105(class_2350.class_2351.field_11052);
        // The 1e-4 floor avoids a zero divisor when the shape has no height.
        double heightRange = Math.max(1.0e-4D, maxY - minY);
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> {
            float dx = (float) (x2 - x1);
            float dy = (float) (y2 - y1);
            float dz = (float) (z2 - z1);
            float len = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
            dx /= len;
            dy /= len;
            dz /= len;
            // Colour follows endpoint height: for a shape spanning y 0 to 0.5, an endpoint at 0.5
            // takes the full top colour and one at 0 the base colour.
            int c1 = Theme.mix(rgb, top, (float) ((y1 - minY) / heightRange));
            int c2 = Theme.mix(rgb, top, (float) ((y2 - minY) / heightRange));
            lineVertex(buffer, matrix, normals, x1 + ox, y1 + oy, z1 + oz, c1, alpha, dx, dy, dz);
            lineVertex(buffer, matrix, normals, x2 + ox, y2 + oy, z2 + oz, c2, alpha, dx, dy, dz);
        });
        RenderSystem.setShader(class_757::method_34535);
        // The caller resets the width to 1 after drawing.
        RenderSystem.lineWidth(width);
        buffer.draw();
    }

    private static void lineVertex(Verts buffer, Matrix4f matrix, class_4587.class_4665 normals,
                                   double x, double y, double z,
                                   int rgb, float alpha,
                                   float nx, float ny, float nz) {
        // Channels come from a 0xRRGGBB int: 0x33AAFF gives 0x33, 0xAA and 0xFF.
        buffer.vertex(matrix, (float) x, (float) y, (float) z)
                .color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alphaByte(alpha))
                .normal(normals, nx, ny, nz)
                .next();
    }

    /**
     * Writes 24 vertices, four per face: bottom, top, then the four sides; lower-y corners take
     * the bottom colour and alpha and upper-y corners the top ones, producing the vertical
     * gradient.
     */
    private static void box(Verts buffer, Matrix4f matrix, class_238 b,
                            int bottom, float bottomAlpha, int top, float topAlpha) {
        float x1 = (float) b.field_1323;
        float y1 = (float) b.field_1322;
        float z1 = (float) b.field_1321;
        float x2 = (float) b.field_1320;
        float y2 = (float) b.field_1325;
        float z2 = (float) b.field_1324;
        v(buffer, matrix, x1, y1, z1, bottom, bottomAlpha);
        v(buffer, matrix, x2, y1, z1, bottom, bottomAlpha);
        v(buffer, matrix, x2, y1, z2, bottom, bottomAlpha);
        v(buffer, matrix, x1, y1, z2, bottom, bottomAlpha);
        v(buffer, matrix, x1, y2, z1, top, topAlpha);
        v(buffer, matrix, x1, y2, z2, top, topAlpha);
        v(buffer, matrix, x2, y2, z2, top, topAlpha);
        v(buffer, matrix, x2, y2, z1, top, topAlpha);
        v(buffer, matrix, x1, y1, z1, bottom, bottomAlpha);
        v(buffer, matrix, x1, y2, z1, top, topAlpha);
        v(buffer, matrix, x2, y2, z1, top, topAlpha);
        v(buffer, matrix, x2, y1, z1, bottom, bottomAlpha);
        v(buffer, matrix, x1, y1, z2, bottom, bottomAlpha);
        v(buffer, matrix, x2, y1, z2, bottom, bottomAlpha);
        v(buffer, matrix, x2, y2, z2, top, topAlpha);
        v(buffer, matrix, x1, y2, z2, top, topAlpha);
        v(buffer, matrix, x1, y1, z1, bottom, bottomAlpha);
        v(buffer, matrix, x1, y1, z2, bottom, bottomAlpha);
        v(buffer, matrix, x1, y2, z2, top, topAlpha);
        v(buffer, matrix, x1, y2, z1, top, topAlpha);
        v(buffer, matrix, x2, y1, z1, bottom, bottomAlpha);
        v(buffer, matrix, x2, y2, z1, top, topAlpha);
        v(buffer, matrix, x2, y2, z2, top, topAlpha);
        v(buffer, matrix, x2, y1, z2, bottom, bottomAlpha);
    }

    private static void v(Verts buffer, Matrix4f matrix, float x, float y, float z, int rgb, float a) {
        buffer.vertex(matrix, x, y, z)
                .color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alphaByte(a))
                .next();
    }

    private static int alphaByte(float alpha) {
        // Clamps to 0..1 before scaling, so values above 1 give 255; 0.5 gives 127.5, rounded to
        // 128.
        return Math.round(Anim.clamp01(alpha) * 255F);
    }
}
