/*
 * Draws lists of boxes as world-space highlights in four styles: twelve-edge wireframes, filled
 * faces, fill plus edges, or a glow made of additive layers of growing boxes. draw sets blend,
 * depth, culling and polygon-offset state, picks the style by an index into STYLES and the shading
 * by an index into SHADERS, and then passes the entries to fill and edges. Each of those batches
 * every box into one vertex buffer per pass and submits it with its own shader. Gradient shading
 * lightens top vertices toward white, and pulse scales alpha by FxColor.pulse. At the end the
 * state is set to fixed values, not to whatever was active before.
 */
package dev.briratec.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;

import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Shared styled-geometry renderer for box-shaped highlights: outlines, fills,
 * combined and glow styles with static, pulsing or gradient shading.
 */
public final class ShapeFx {

	private ShapeFx() {
	}

	/** Names of the style indices accepted by {@link #draw}. */
	public static final String[] STYLES = {"outline", "fill", "both", "glow"};
	/** 0 static, 1 pulse, 2 gradient (top blended toward white). */
	public static final String[] SHADERS = {"static", "pulse", "gradient"};

	/**
	 * Scales the line thickness with the framebuffer height relative to 1080 pixels.
	 */
	public static float lineWidth(double thickness) {
		// A 2160-pixel-high framebuffer doubles the thickness, while heights at or below 1080 keep
		// it unchanged because the factor is floored at 1.
		return (float) (thickness * Math.max(1.0,
				class_310.method_1551().method_22683().method_4506() / 1080.0));
	}

	/**
	 * Draws the given boxes in the requested style. Render state is set up for
	 * the duration of the call and restored after.
	 *
	 * @param style  one of {@link #STYLES}
	 * @param shader one of {@link #SHADERS}
	 * @param speed  pulse speed
	 */
	public static void draw(Matrix4f matrix, class_4587.class_4665 normal, List<Entry> entries,
							int style, int shader, float opacity, double speed, float lineWidth,
							boolean throughWalls) {
		// Returning before any state change means nothing needs restoring.
		if (entries.isEmpty()) return;
		float alpha = opacity;
		if (shader == 1) alpha *= FxColor.pulse(speed, 0.0F);
		boolean gradient = shader == 2;

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Through walls, depth testing is off so boxes show behind terrain; either way depth is
		// never written, so the translucent layers don't hide each other.
		if (throughWalls) RenderSystem.disableDepthTest();
		else RenderSystem.enableDepthTest();
		RenderSystem.depthMask(false);
		// Culling is off so faces stay visible from inside a box and whichever way they are wound.
		RenderSystem.disableCull();
		RenderSystem.enablePolygonOffset();
		// The negative offset pulls the geometry toward the camera so faces that coincide with
		// block surfaces don't z-fight.
		RenderSystem.polygonOffset(-1.0F, -10.0F);

		switch (style) {
			// Edges get doubled alpha capped at 1, so thin lines stay readable at low opacity,
			// e.g. 0.3 becomes 0.6.
			case 0 -> edges(matrix, normal, entries, Math.min(1.0F, alpha * 2.0F), lineWidth, gradient);
			case 1 -> fill(matrix, entries, alpha, gradient, 0.002D);
			case 2 -> {
				fill(matrix, entries, alpha * 0.6F, gradient, 0.002D);
				edges(matrix, normal, entries, Math.min(1.0F, alpha * 2.2F), lineWidth, gradient);
			}
			// Any style index other than 0, 1 or 2 lands here as glow.
			default -> {
				// Additive layers of growing boxes form the glow.
				RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
				fill(matrix, entries, alpha * 0.35F, gradient, 0.002D);
				// Each later layer grows the box further with lower alpha, so additive blending
				// brightens the core and fades outward.
				fill(matrix, entries, alpha * 0.50F, false, 0.012D);
				fill(matrix, entries, alpha * 0.28F, false, 0.030D);
				fill(matrix, entries, alpha * 0.14F, false, 0.055D);
				edges(matrix, normal, entries, Math.min(1.0F, alpha * 2.2F), lineWidth, false);
				// Normal blending is put back before the shared reset below.
				RenderSystem.defaultBlendFunc();
			}
		}

		// depthMask is turned back on and depth testing is left enabled even when through-walls
		// turned it off.
		RenderSystem.polygonOffset(0.0F, 0.0F);
		RenderSystem.disablePolygonOffset();
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.lineWidth(1.0F);
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
	}

	/**
	 * All entries go into one quad batch drawn once. With gradient the top colour is mixed 45%
	 * toward white and the top alpha is 35% of the bottom's, so the fill fades upward.
	 */
	private static void fill(Matrix4f matrix, List<Entry> entries, float alpha,
							 boolean gradient, double grow) {
		Verts buffer = Verts.begin(class_293.class_5596.field_27382, class_290.field_1576);
		for (Entry entry : entries) {
			int rgb = entry.rgb();
			int top = gradient ? Theme.mix(rgb, 0xFFFFFF, 0.45F) : rgb;
			box(buffer, matrix, entry.box().method_1014(grow), rgb, alpha, top,
					gradient ? alpha * 0.35F : alpha);
		}
		// The shader is set after the buffer is filled, right before the draw that uses it.
		RenderSystem.setShader(class_757::method_34540);
		buffer.draw();
	}

	/**
	 * Wireframe boxes: the twelve edges of each box as line segments.
	 */
	private static void edges(Matrix4f matrix, class_4587.class_4665 normal, List<Entry> entries,
							  float alpha, float width, boolean gradient) {
		Verts buffer = Verts.begin(class_293.class_5596.field_27377, class_290.field_29337);
		// One clamped 0-255 alpha is shared by every vertex, e.g. 0.6 gives 153.
		int alphaByte = Math.round(Anim.clamp01(alpha) * 255.0F);
		for (Entry entry : entries) {
			class_238 b = entry.box();
			int bottom = entry.rgb();
			int top = gradient ? Theme.mix(bottom, 0xFFFFFF, 0.5F) : bottom;
			float x1 = (float) b.field_1323;
			float y1 = (float) b.field_1322;
			float z1 = (float) b.field_1321;
			float x2 = (float) b.field_1320;
			float y2 = (float) b.field_1325;
			float z2 = (float) b.field_1324;
			// The first four segments trace the lower rectangle, the next four the upper one in
			// the top colour, and the last four are verticals that blend from bottom colour to top
			// colour.
			line(buffer, matrix, normal, x1, y1, z1, x2, y1, z1, bottom, bottom, alphaByte);
			line(buffer, matrix, normal, x2, y1, z1, x2, y1, z2, bottom, bottom, alphaByte);
			line(buffer, matrix, normal, x2, y1, z2, x1, y1, z2, bottom, bottom, alphaByte);
			line(buffer, matrix, normal, x1, y1, z2, x1, y1, z1, bottom, bottom, alphaByte);
			line(buffer, matrix, normal, x1, y2, z1, x2, y2, z1, top, top, alphaByte);
			line(buffer, matrix, normal, x2, y2, z1, x2, y2, z2, top, top, alphaByte);
			line(buffer, matrix, normal, x2, y2, z2, x1, y2, z2, top, top, alphaByte);
			line(buffer, matrix, normal, x1, y2, z2, x1, y2, z1, top, top, alphaByte);
			line(buffer, matrix, normal, x1, y1, z1, x1, y2, z1, bottom, top, alphaByte);
			line(buffer, matrix, normal, x2, y1, z1, x2, y2, z1, bottom, top, alphaByte);
			line(buffer, matrix, normal, x2, y1, z2, x2, y2, z2, bottom, top, alphaByte);
			line(buffer, matrix, normal, x1, y1, z2, x1, y2, z2, bottom, top, alphaByte);
		}
		RenderSystem.setShader(class_757::method_34535);
		// The width set here stays in effect until draw resets it to 1.
		RenderSystem.lineWidth(width);
		buffer.draw();
	}

	/**
	 * Emits one line segment; the normal attribute carries the normalized line
	 * direction, and zero-length segments are skipped.
	 */
	private static void line(Verts buffer, Matrix4f matrix, class_4587.class_4665 normal,
							 float x1, float y1, float z1, float x2, float y2, float z2,
							 int c1, int c2, int alpha) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float dz = z2 - z1;
		float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Very short segments are dropped so the normalization below never divides by a near-zero
		// length.
		if (len < 1.0e-6F) return;
		dx /= len;
		dy /= len;
		dz /= len;
		buffer.vertex(matrix, x1, y1, z1).color((c1 >> 16) & 0xFF, (c1 >> 8) & 0xFF, c1 & 0xFF, alpha)
				.normal(normal, dx, dy, dz).next();
		buffer.vertex(matrix, x2, y2, z2).color((c2 >> 16) & 0xFF, (c2 >> 8) & 0xFF, c2 & 0xFF, alpha)
				.normal(normal, dx, dy, dz).next();
	}

	/**
	 * Emits 24 vertices, four per face for six faces; vertices at the lower y get the bottom
	 * colour and alpha, vertices at the upper y get the top ones.
	 */
	private static void box(Verts buffer, Matrix4f matrix, class_238 b, int bottom, float bottomAlpha,
							int top, float topAlpha) {
		float x1 = (float) b.field_1323;
		float y1 = (float) b.field_1322;
		float z1 = (float) b.field_1321;
		float x2 = (float) b.field_1320;
		float y2 = (float) b.field_1325;
		float z2 = (float) b.field_1324;
		// Six quads, bottom vertices in the bottom color and top vertices in the top color.
		corner(buffer, matrix, x1, y1, z1, bottom, bottomAlpha);
		corner(buffer, matrix, x2, y1, z1, bottom, bottomAlpha);
		corner(buffer, matrix, x2, y1, z2, bottom, bottomAlpha);
		corner(buffer, matrix, x1, y1, z2, bottom, bottomAlpha);
		corner(buffer, matrix, x1, y2, z1, top, topAlpha);
		corner(buffer, matrix, x1, y2, z2, top, topAlpha);
		corner(buffer, matrix, x2, y2, z2, top, topAlpha);
		corner(buffer, matrix, x2, y2, z1, top, topAlpha);
		// The remaining four groups of four are the side faces, each joining two lower and two
		// upper corners.
		corner(buffer, matrix, x1, y1, z1, bottom, bottomAlpha);
		corner(buffer, matrix, x1, y2, z1, top, topAlpha);
		corner(buffer, matrix, x2, y2, z1, top, topAlpha);
		corner(buffer, matrix, x2, y1, z1, bottom, bottomAlpha);
		corner(buffer, matrix, x1, y1, z2, bottom, bottomAlpha);
		corner(buffer, matrix, x2, y1, z2, bottom, bottomAlpha);
		corner(buffer, matrix, x2, y2, z2, top, topAlpha);
		corner(buffer, matrix, x1, y2, z2, top, topAlpha);
		corner(buffer, matrix, x1, y1, z1, bottom, bottomAlpha);
		corner(buffer, matrix, x1, y1, z2, bottom, bottomAlpha);
		corner(buffer, matrix, x1, y2, z2, top, topAlpha);
		corner(buffer, matrix, x1, y2, z1, top, topAlpha);
		corner(buffer, matrix, x2, y1, z1, bottom, bottomAlpha);
		corner(buffer, matrix, x2, y2, z1, top, topAlpha);
		corner(buffer, matrix, x2, y2, z2, top, topAlpha);
		corner(buffer, matrix, x2, y1, z2, bottom, bottomAlpha);
	}

	/**
	 * Alpha is clamped before scaling to a byte, so a value above 1 still gives 255.
	 */
	private static void corner(Verts buffer, Matrix4f matrix, float x, float y, float z, int rgb, float alpha) {
		buffer.vertex(matrix, x, y, z).color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
				Math.round(Anim.clamp01(alpha) * 255.0F)).next();
	}

	/** One box to draw and the RGB to draw it in. */
	public record Entry(class_238 box, int rgb) {
	}

}
