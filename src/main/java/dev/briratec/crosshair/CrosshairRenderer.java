/*
 * Draws a CrosshairData as coloured squares or circle fans around a screen point. renderInGame
 * works out a pixel-snapped center and a unit of one physical pixel, eases the extra dynamic gap,
 * and hands off to render. render fills one vertex buffer with outline cells, then fill cells,
 * then the optional center dot, and draws it in a single call. cell turns each grid cell into
 * triangles, and offset pushes cells away from the center row and column by the gap. dynamicGap is
 * static, so its value carries across frames and is shared by every call to renderInGame.
 */
package dev.briratec.crosshair;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_1041;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;

public final class CrosshairRenderer {
    private static final int CIRCLE_SEGMENTS = 12;
    private static final FrameClock CLOCK = new FrameClock();
    /**
     * Current animated gap added to data.gap; each frame eases it toward the target using the
     * clock's dt.
     */
    private static float dynamicGap;

    private CrosshairRenderer() {
    }

    /** Draws the crosshair at the pixel-snapped screen center. */
    public static void renderInGame(class_332 ctx, CrosshairData data) {
        class_310 client = class_310.method_1551();
        class_1041 window = client.method_22683();
        double scale = window.method_4495();
        float dt = CLOCK.tick();

        dynamicGap = Anim.approach(dynamicGap, data.dynamic ? dynamicTarget(client.field_1724) : 0f, 14f, dt);

        // Pixel-snap the screen-space center, then convert back to guiscale units
        // so every crosshair pixel lands on whole physical pixels.
        float centerX = (float) (Math.floor(window.method_4489() / 2.0) / scale);
        float centerY = (float) (Math.floor(window.method_4506() / 2.0) / scale);
        // unit is 1 / scale, so one crosshair unit spans one physical pixel at any gui scale.
        render(ctx, data, centerX, centerY, (float) (1.0 / scale), 1f, dynamicGap);
    }

    private static float dynamicTarget(class_746 player) {
        if (player == null) {
            return 0f;
        }
        // Example: a distance of 0.1 gives min(4, 1.8) = 1.8 as the movement part of the target.
        double speed = Math.hypot(player.method_23317() - player.field_6014, player.method_23321() - player.field_5969);
        float target = (float) Math.min(4.0, speed * 18.0);
        if (!player.method_24828() && !player.method_31549().field_7479) {
            target += 2f; // airborne spread
        }
        // A method_7261(0f) value below 1 adds up to 3 more; 0.5 adds 1.5. The parts can sum to 9,
        // so the result is capped at 8.
        float cooldown = player.method_7261(0f);
        if (cooldown < 1f) {
            target += (1f - cooldown) * 3f;
        }
        return Math.min(8f, target);
    }

    /**
     * Screen-space render: (centerX, centerY) is where the grid center lands, {@code unit} is
     * one crosshair pixel in screen pixels.
     */
    public static void render(class_332 ctx, CrosshairData data, float centerX, float centerY,
                              float unit, float alpha, float extraGap) {
        ctx.method_51452();
        // JOML's Matrix4f constructor copies the context matrix, so translating and scaling it
        // leaves the context untouched; afterwards one unit in x and y is one crosshair unit from
        // the given center.
        Matrix4f matrix = new Matrix4f(ctx.method_51448().method_23760().method_23761())
                .translate(centerX, centerY, 0f)
                .scale(unit, unit, 1f);

        int p = data.pixel;
        float gap = data.gap + extraGap;
        float opacity = data.opacity * alpha;
        int size = data.size();
        int c = data.center();
        // With p = 2 the center cell spans -1 to 1, so it sits centered on the origin; the center
        // dot uses the same corner.
        float origin = -(p / 2f); // center cell is centered on the grid center

        RenderSystem.enableBlend();
        // This blend gives src * (1 - dst) + dst * (1 - src) for colour, so a white cell shows the
        // inverted background; alpha comes from the source alone.
        if (data.invert) {
            RenderSystem.blendFuncSeparate(
                    GlStateManager.class_4535.ONE_MINUS_DST_COLOR,
                    GlStateManager.class_4534.ONE_MINUS_SRC_COLOR,
                    GlStateManager.class_4535.ONE,
                    GlStateManager.class_4534.ZERO);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        RenderSystem.setShader(class_757::method_34540);
        Verts buffer = Verts.begin(class_293.class_5596.field_27379, class_290.field_1576);

        boolean round = data.shape == 1;

        // Outline squares are one unit larger on each side and are emitted before any fill, so the
        // fills drawn later cover their middles and leave a one-unit border.
        if (data.outline) {
            int outline = Anim.argb(opacity, data.outlineColor);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (data.get(x, y) == 0) {
                        continue;
                    }
                    // Example with p = 2, gap = 3 and x = c + 2: -1 + 4 + 3 = 6.
                    float px = origin + (x - c) * p + offset(x - c, gap);
                    float py = origin + (y - c) * p + offset(y - c, gap);
                    cell(buffer, matrix, px - 1f, py - 1f, p + 2f, round, outline);
                }
            }
        }

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int argb = data.get(x, y);
                if (argb == 0) {
                    continue;
                }
                float px = origin + (x - c) * p + offset(x - c, gap);
                float py = origin + (y - c) * p + offset(y - c, gap);
                cell(buffer, matrix, px, py, p, round, Anim.fade(argb, opacity));
            }
        }

        if (data.centerDot) {
            if (data.outline) {
                cell(buffer, matrix, origin - 1f, origin - 1f, p + 2f, round,
                        Anim.argb(opacity, data.outlineColor));
            }
            cell(buffer, matrix, origin, origin, p, round, Anim.argb(opacity, data.centerDotColor));
        }

        buffer.draw();
        // Restores the default blend so the invert mode does not carry over to later drawing.
        RenderSystem.defaultBlendFunc();
    }

    private static float offset(int d, float gap) {
        // Cells on the center row or column get no shift along that axis; every other cell moves
        // by gap away from the center, so the arms separate while the center stays put.
        return d == 0 ? 0f : Math.signum(d) * gap;
    }

    private static void cell(Verts buffer, Matrix4f m, float x, float y, float s, boolean round, int argb) {
        // Fully transparent colours emit no vertices.
        if (argb >>> 24 == 0) {
            return;
        }
        int a = argb >>> 24;
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        // A square is two triangles of three vertices each; round cells smaller than 2 units are
        // also drawn as squares.
        if (!round || s < 2f) {
            buffer.vertex(m, x, y, 0f).color(r, g, b, a).next();
            buffer.vertex(m, x, y + s, 0f).color(r, g, b, a).next();
            buffer.vertex(m, x + s, y + s, 0f).color(r, g, b, a).next();
            buffer.vertex(m, x, y, 0f).color(r, g, b, a).next();
            buffer.vertex(m, x + s, y + s, 0f).color(r, g, b, a).next();
            buffer.vertex(m, x + s, y, 0f).color(r, g, b, a).next();
            return;
        }
        float cx = x + s / 2f;
        float cy = y + s / 2f;
        float radius = s / 2f;
        // A fan of 12 triangles, each joining the center with two neighbouring points on the
        // circle.
        for (int i = 0; i < CIRCLE_SEGMENTS; i++) {
            double a0 = Math.PI * 2 * i / CIRCLE_SEGMENTS;
            double a1 = Math.PI * 2 * (i + 1) / CIRCLE_SEGMENTS;
            buffer.vertex(m, cx, cy, 0f).color(r, g, b, a).next();
            buffer.vertex(m, cx + (float) Math.cos(a1) * radius, cy + (float) Math.sin(a1) * radius, 0f)
                    .color(r, g, b, a).next();
            buffer.vertex(m, cx + (float) Math.cos(a0) * radius, cy + (float) Math.sin(a0) * radius, 0f)
                    .color(r, g, b, a).next();
        }
    }
}
