package dev.briratec.ui.render;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_332;

// A small strip of sprite cells, rasterized at GUI-scale resolution so they display at
// nearly 1:1 on screen and stay sharp.
public final class ScaledSprite {
	@FunctionalInterface
	public interface Painter {
		void paint(Graphics2D g, int index, int px);
	}

	private final class_2960 id;
	private final float guiSize;
	private final int cells;
	private final Painter painter;
	private class_1043 texture;
	private int cellPx = -1;

	public ScaledSprite(class_2960 id, float guiSize, int cells, Painter painter) {
		this.id = id;
		this.guiSize = guiSize;
		this.cells = cells;
		this.painter = painter;
	}

	// Rasterizes at the current GUI scale; cheap to call every frame (only reruns when the
	// cell size changes or on first use). Painter cells get cellPx pixels a side.
	public void ensure(double guiScale) {
		// Cells are never smaller than 12 pixels. For example, guiSize 8 gives 24 at scale 3 and
		// 12 at scale 1.
		int px = Math.max(12, (int) Math.ceil(guiSize * guiScale));
		if (px == cellPx && texture != null) {
			return;
		}
		// Cells sit in a single row, so the image is px * cells wide and px tall.
		BufferedImage image = new BufferedImage(px * cells, px, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = Textures.graphics(image);
		for (int i = 0; i < cells; i++) {
			// Each child graphics is translated and clipped to its cell, so the painter draws
			// within 0..px.
			Graphics2D cell = (Graphics2D) g.create(i * px, 0, px, px);
			painter.paint(cell, i, px);
			cell.dispose();
		}
		g.dispose();
		texture = Textures.upload(id, image, texture);
		// cellPx is set only after the upload returns. If the upload throws, the next call
		// rasterizes again.
		cellPx = px;
	}

	public boolean isReady() {
		return texture != null;
	}

	public void draw(class_332 ctx, int index, float x, float y, float size, int argb) {
		if (texture == null || (argb >>> 24) == 0) {
			return;
		}
		begin(ctx);
		TexQuads.quad(x, y, size, size, u0(index), 0, u1(index), 1, argb);
		TexQuads.end();
	}

	public void drawRotated(class_332 ctx, int index, float cx, float cy, float size, float angle, int argb) {
		if (texture == null || (argb >>> 24) == 0) {
			return;
		}
		begin(ctx);
		TexQuads.rotated(cx, cy, size / 2, size / 2, angle, u0(index), 0, u1(index), 1, argb);
		TexQuads.end();
	}

	// For callers that interleave several cells: begin once, then draw quad()s by u0()/u1().
	public void begin(class_332 ctx) {
		TexQuads.begin(ctx, id);
	}

	/**
	 * With 4 cells, index 1 spans u from 0.25 to 0.5.
	 */
	public float u0(int index) {
		return (float) index / cells;
	}

	public float u1(int index) {
		return (float) (index + 1) / cells;
	}
}
