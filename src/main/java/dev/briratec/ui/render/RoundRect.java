/*
 * Each public method feeds draw, changing only softness, thickness, padding and the four corner
 * colours. Fills set all three to zero, outline sets thickness, and shadow sets softness and pads
 * the quad by the same amount. draw maps the rect into device pixels, writes the Rect and Params
 * uniforms, and emits one quad with a colour per corner.
 */
package dev.briratec.ui.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;

import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_5944;

import org.joml.Matrix4f;

// Anti-aliased rounded rect via the rounded core shader. Soft shadows and outlines use the
// same shader; where it is unavailable it degrades to the vanilla fill.
public final class RoundRect {
	private RoundRect() {
	}

	public static void fill(class_332 ctx, float x, float y, float w, float h, float radius, int argb) {
		fill(ctx, x, y, w, h, radius, argb, argb);
	}

	/**
	 * Vertical gradient: both top corners take top and both bottom corners take bottom.
	 */
	public static void fill(class_332 ctx, float x, float y, float w, float h, float radius, int top, int bottom) {
		draw(ctx, x, y, w, h, radius, 0, 0, 0, top, top, bottom, bottom);
	}

	/** Left-to-right horizontal gradient. */
	public static void fillHorizontal(class_332 ctx, float x, float y, float w, float h, float radius, int left, int right) {
		// Left goes to top-left and bottom-left, right to top-right and bottom-right.
		draw(ctx, x, y, w, h, radius, 0, 0, 0, left, right, right, left);
	}

	/** Arbitrary four corner colours (TopLeft, TopRight, BottomRight, BottomLeft). */
	public static void fillCorners(class_332 ctx, float x, float y, float w, float h, float radius,
									int topLeft, int topRight, int bottomRight, int bottomLeft) {
		draw(ctx, x, y, w, h, radius, 0, 0, 0, topLeft, topRight, bottomRight, bottomLeft);
	}

	public static void outline(class_332 ctx, float x, float y, float w, float h, float radius, float thickness, int argb) {
		draw(ctx, x, y, w, h, radius, 0, thickness, 0, argb, argb, argb, argb);
	}

	public static void shadow(class_332 ctx, float x, float y, float w, float h, float radius, float softness, int argb) {
		// Only shadow skips a zero-alpha colour early; the other entry points still reach draw.
		if ((argb >>> 24) == 0) {
			return;
		}
		// The padding lets the soft edge spread past the rect: a 10x10 rect with softness 4 gets
		// an 18x18 quad.
		draw(ctx, x, y, w, h, radius, softness, 0, softness, argb, argb, argb, argb);
	}

	private static void draw(class_332 ctx, float x, float y, float w, float h, float radius, float softness,
							 float thickness, float pad, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		// A zero or negative size draws nothing, even on the fallback path.
		if (w <= 0 || h <= 0) {
			return;
		}
		class_5944 shader = program();
		if (shader == null) {
			// The fallback gets only the top-left and bottom-left colours, so horizontal and
			// four-corner gradients become a vertical gradient.
			drawFallback(ctx, x, y, w, h, softness, thickness, topLeft, bottomLeft);
			return;
		}
		// Fold the current GUI transform into the geometry and work in device pixels.
		Matrix4f mat = ctx.method_51448().method_23760().method_23761();
		// Width and height use the signed axis scale, while radius, softness, thickness and
		// padding use the smaller absolute scale. At scale 2 with translation 4, x 10 becomes 24
		// and w 30 becomes 60.
		float sx = mat.m00();
		float sy = mat.m11();
		x = x * sx + mat.m30();
		y = y * sy + mat.m31();
		w *= sx;
		h *= sy;
		float s = Math.min(Math.abs(sx), Math.abs(sy));
		radius *= s;
		softness *= s;
		thickness *= s;
		pad *= s;
		ctx.method_51452();
		var rectUniform = shader.method_34582("Rect");
		var paramsUniform = shader.method_34582("Params");
		if (rectUniform != null) {
			rectUniform.method_35657(x, y, w, h);
		}
		if (paramsUniform != null) {
			// The fourth Params component is always 0.
			paramsUniform.method_35657(radius, softness, thickness, 0f);
		}
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableDepthTest();
		RenderSystem.setShader(Shaders::rounded);
		float x1 = x - pad;
		float y1 = y - pad;
		float x2 = x + w + pad;
		float y2 = y + h + pad;
		var buf = Verts.begin(class_293.class_5596.field_27382, class_290.field_1576);
		// Vertices go top-left, bottom-left, bottom-right, top-right, each carrying its own
		// corner's colour.
		vertex(buf, x1, y1, topLeft);
		vertex(buf, x1, y2, bottomLeft);
		vertex(buf, x2, y2, bottomRight);
		vertex(buf, x2, y1, topRight);
		buf.draw();
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();
	}

	private static void vertex(Verts buf, float x, float y, int argb) {
		buf.vertex(x, y, 0).color(argb);
		buf.next();
	}

	private static void drawFallback(class_332 ctx, float x, float y, float w, float h,
									  float softness, float thickness, int top, int bottom) {
		if (softness > 0) {
			return; // shadows simply vanish without the shader
		}
		// Edges are rounded separately and radius is not used, so x 1.4 with w 2.4 gives x1 1 and
		// x2 4, a 3-pixel square-cornered box.
		int x1 = Math.round(x);
		int y1 = Math.round(y);
		int x2 = Math.round(x + w);
		int y2 = Math.round(y + h);
		// Outlines draw a one-colour border from position and size; fills use the two-colour
		// gradient between the corner points.
		if (thickness > 0) {
			ctx.method_49601(x1, y1, x2 - x1, y2 - y1, top);
		} else {
			ctx.method_25296(x1, y1, x2, y2, top, bottom);
		}
	}

	private static class_5944 program() {
		return Shaders.rounded();
	}
}
