package dev.briratec.ui.render;

import dev.briratec.BriraTec;

import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_332;

// Overlay textures: a soft radial glow and a screen vignette. Both are generated on the
// CPU, then uploaded once and cached.
public final class Overlays {
	private static final class_2960 RADIAL = BriraTec.id("generated/radial");
	private static final class_2960 VIGNETTE = BriraTec.id("generated/vignette");

	private static class_1043 radial;
	private static class_1043 vignette;

	private Overlays() {
	}

	/**
	 * Cheap to call every frame: each texture is built only while its field is still null.
	 */
	public static void ensure() {
		if (radial == null) {
			// White rgb with the falloff curve in alpha; the tint is applied on draw. The curve
			// decays to exactly zero by the edge so the rectangular texture border never shows.
			int size = 256;
			int[] pixels = new int[size * size];
			float half = size / 2.0f;
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Samples are taken at pixel centres and normalised, so d is 0 at the centre
					// and 1 at the inscribed circle.
					float dx = (x + 0.5f - half) / half;
					float dy = (y + 0.5f - half) / half;
					float d = (float) Math.sqrt(dx * dx + dy * dy);
					float edge = 1.0f - smoothstep(0.75f, 1.0f, d);
					// At d = 0.75 the edge factor is still 1 and alpha is about exp(-1.8), roughly
					// 0.165. At d = 1 alpha is 0.
					float alpha = (float) Math.exp(-d * d * 3.2f) * edge;
					pixels[y * size + x] = (Math.round(alpha * 255) << 24) | 0xFFFFFF;
				}
			}
			radial = Textures.upload(RADIAL, pixels, size, size, null);
		}
		if (vignette == null) {
			int w = 320;
			int h = 180;
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float dx = (x + 0.5f - w / 2.0f) / (w / 2.0f);
					float dy = (y + 0.5f - h / 2.0f) / (h / 2.0f);
					// Dividing by about √2 makes d reach roughly 1 at the corners.
					float d = (float) Math.sqrt(dx * dx + dy * dy) / 1.414f;
					float t = smoothstep(0.3f, 1.05f, d);
					// The colour is black and only alpha varies. Alpha is 0 up to d = 0.3 and
					// never exceeds 235.
					pixels[y * w + x] = Math.round(t * t * 235) << 24;
				}
			}
			vignette = Textures.upload(VIGNETTE, pixels, w, h, null);
		}
	}

	private static float smoothstep(float edge0, float edge1, float x) {
		float t = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
		return t * t * (3 - 2 * t);
	}

	// An ellipse of the tint, faded toward its rim.
	public static void radial(class_332 ctx, float cx, float cy, float rx, float ry, int argb) {
		if (radial == null || (argb >>> 24) == 0) {
			return;
		}
		TexQuads.begin(ctx, RADIAL);
		TexQuads.quad(cx - rx, cy - ry, rx * 2, ry * 2, 0, 0, 1, 1, argb);
		TexQuads.end();
	}

	public static void vignette(class_332 ctx, int width, int height, float alpha) {
		if (vignette == null || alpha <= 0) {
			return;
		}
		TexQuads.begin(ctx, VIGNETTE);
		TexQuads.quad(0, 0, width, height, 0, 0, 1, 1, (Math.round(alpha * 255) << 24) | 0xFFFFFF);
		TexQuads.end();
	}
}
