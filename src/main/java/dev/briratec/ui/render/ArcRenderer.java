/*
 * Draws a ring or part of one by loading centre, radius and thickness into the arc shader's
 * uniforms and emitting a single square quad that covers the whole circle. ring always starts at
 * angle 0 and hands off to sector. Coordinates are first mapped through the current GUI matrix, so
 * the uniforms and the quad share device-pixel space.
 */
package dev.briratec.ui.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;

import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;

import org.joml.Matrix4f;

// Partial ring drawn by the arc core shader: a progress arc or, at full length, a full ring.
public final class ArcRenderer {
	private ArcRenderer() {
	}

	public static void ring(class_332 ctx, float cx, float cy, float radius, float thickness, float progress, int argb) {
		sector(ctx, cx, cy, radius, thickness, 0f, progress, argb);
	}

	public static void sector(class_332 ctx, float cx, float cy, float radius,
							  float thickness, float start, float length, int argb) {
		var shader = Shaders.arc();
		// Nothing is drawn without the shader, with a fully transparent colour, or with a length
		// of zero or less.
		if (shader == null || (argb >>> 24) == 0 || length <= 0f) {
			return;
		}
		// Only scale (m00, m11) and translation (m30, m31) are applied; radius and thickness use
		// the smaller absolute scale, so scale 2 turns centre 10 into 20 and radius 5 into 10.
		Matrix4f m = ctx.method_51448().method_23760().method_23761();
		float s = Math.min(Math.abs(m.m00()), Math.abs(m.m11()));
		cx = cx * m.m00() + m.m30();
		cy = cy * m.m11() + m.m31();
		radius *= s;
		thickness *= s;
		ctx.method_51452();
		var circle = shader.method_34582("Circle");
		var sweep = shader.method_34582("Arc");
		if (circle != null) {
			circle.method_35657(cx, cy, radius, thickness);
		}
		// Lengths above one turn are clamped to 1, so 1.5 draws a full ring.
		if (sweep != null) {
			// Only the fractional turn is passed, so the shader's start angle stays in a small range.
			sweep.method_35657(Math.min(1f, length), start - (float) Math.floor(start), 0f, 0f);
		}
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableDepthTest();
		RenderSystem.setShader(Shaders::arc);
		// The quad's half-size gives one extra pixel beyond the outer edge: radius 10 and
		// thickness 2 give half 13, a 26-pixel square.
		float half = radius + thickness + 1.0f;
		// Unpacks ARGB; alpha uses an unsigned shift, so 0x80FF0000 gives a 128 and r 255.
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		int a = argb >>> 24;
		var buf = Verts.begin(class_293.class_5596.field_27382, class_290.field_1576);
		buf.vertex(cx - half, cy - half, 0f).color(r, g, b, a); buf.next();
		buf.vertex(cx - half, cy + half, 0f).color(r, g, b, a); buf.next();
		buf.vertex(cx + half, cy + half, 0f).color(r, g, b, a); buf.next();
		buf.vertex(cx + half, cy - half, 0f).color(r, g, b, a); buf.next();
		buf.draw();
		// Afterwards depth testing is switched on and blending off, whatever their state was
		// before.
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();
	}
}
