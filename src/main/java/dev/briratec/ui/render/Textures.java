package dev.briratec.ui.render;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

// Generated textures: a smooth Java2D context to paint into, and the upload of ARGB pixels into
// a game texture registered under an id, so draws by that id find it.
public final class Textures {
	private Textures() {
	}

	// A context with antialiasing and quality hints. It touches no game state, so painters may
	// call it on a worker thread.
	public static Graphics2D graphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		// Pure strokes keep thin lines where they are drawn instead of nudging them to whole
		// pixels, which matters for small icons.
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		return g;
	}

	public static class_1043 upload(class_2960 id, BufferedImage image, class_1043 previous) {
		int width = image.getWidth();
		int height = image.getHeight();
		// getRGB returns non-premultiplied 0xAARRGGBB, row by row.
		return upload(id, image.getRGB(0, 0, width, height, null, 0, width), width, height, previous);
	}

	/**
	 * Must run on the render thread. The new texture replaces any texture registered under id;
	 * previous, when given, is closed after the new one is registered.
	 */
	public static class_1043 upload(class_2960 id, int[] argb, int width, int height, class_1043 previous) {
		class_1011 image = new class_1011(width, height, false);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.method_4305(x, y, abgr(argb[y * width + x]));
			}
		}
		// The texture owns the image from here on and closes it with itself.
		class_1043 texture = new class_1043(image);
		texture.method_4524();
		class_310.method_1551().method_1531().method_4616(id, texture);
		if (previous != null && previous != texture) {
			previous.close();
		}
		return texture;
	}

	// The native image stores 0xAABBGGRR: alpha and green stay, red and blue swap.
	private static int abgr(int argb) {
		return (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
	}
}
