package dev.briratec.ui.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;

import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/** Batches textured, tinted quads into a single buffer. Uses the custom textured shader when
 * it is available and falls back to vanilla's position/texture/color program otherwise. */
public final class TexQuads {
    private static Verts buffer;
    private static Matrix4f matrix;

    private TexQuads() {}

    /** Flushes the context's pending draws, binds the texture and starts buffering. */
    public static void begin(class_332 ctx, class_2960 texture) {
        ctx.method_51452();
        if (Shaders.textured() != null) {
            RenderSystem.setShader(Shaders::textured);
        } else {
            RenderSystem.setShader(class_757::method_34543);
        }
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        // The pose matrix is captured once. Transforms pushed after begin do not reach quads until
        // the next begin.
        matrix = ctx.method_51448().method_23760().method_23761();
        // Quads in position/texture/colour format; each call to quad or rotated adds exactly four
        // vertices.
        buffer = Verts.begin(class_293.class_5596.field_27382, class_290.field_1575);
    }

    /** Appends one axis-aligned quad. */
    public static void quad(float x, float y, float w, float h, float u0, float v0, float u1, float v1, int argb) {
        // Corners go top-left, bottom-left, bottom-right, top-right. rotated uses the same order,
        // so both kinds share one batch.
        vertex(x, y, u0, v0, argb);
        vertex(x, y + h, u0, v1, argb);
        vertex(x + w, y + h, u1, v1, argb);
        vertex(x + w, y, u1, v0, argb);
    }

    /** Appends one quad rotated by {@code angle} (radians) about its center. */
    public static void rotated(float cx, float cy, float hw, float hh, float angle, float u0, float v0, float u1, float v1, int argb) {
        // A 2D rotation of each corner offset. With y pointing down, a positive angle turns
        // clockwise on screen.
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        corner(cx, cy, -hw, -hh, c, s, u0, v0, argb);
        corner(cx, cy, -hw, hh, c, s, u0, v1, argb);
        corner(cx, cy, hw, hh, c, s, u1, v1, argb);
        corner(cx, cy, hw, -hh, c, s, u1, v0, argb);
    }

    /** Draws everything buffered since {@link #begin} and restores depth testing and blending. */
    public static void end() {
        // Must follow begin; buffer and matrix are only set between begin and end.
        buffer.draw();
        // Leaves depth testing on and blending off, whatever they were before begin.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        buffer = null;
        matrix = null;
    }

    private static void corner(float cx, float cy, float lx, float ly, float c, float s, float u, float v, int argb) {
        vertex(cx + lx * c - ly * s, cy + lx * s + ly * c, u, v, argb);
    }

    private static void vertex(float x, float y, float u, float v, int argb) {
        buffer.vertex(matrix, x, y, 0f).texture(u, v).color(argb);
        buffer.next();
    }
}
