package dev.briratec.render;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Projects world positions into GUI-scaled screen space using the camera matrices
 * captured during the world pass, with edge pinning for off-screen targets instead
 * of clipping them away.
 */
public final class ScreenProjection {

	private ScreenProjection() {
	}

	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final Matrix4f VIEW = new Matrix4f();
	/**
	 * This vector is shared scratch space, so projectPinned calls must not overlap.
	 */
	private static final Vector4f POINT = new Vector4f();
	private static class_243 camera = class_243.field_1353;
	/**
	 * Stays false until the first capture, and projectPinned returns false until then.
	 */
	private static boolean captured;

	/**
	 * Stores the camera and matrices so later projection does not need the
	 * live {@link WorldRenderContext}.
	 */
	public static void capture(WorldRenderContext context) {
		PROJECTION.set(context.projectionMatrix());
		VIEW.set(context.matrixStack().method_23760().method_23761());
		camera = context.camera().method_19326();
		captured = true;
	}

	public static class_243 camera() {
		return camera;
	}

	/**
	 * Projects a world position to a screen pixel within the window's inner rect.
	 * Targets outside the view (or behind the camera) are pinned to the nearest edge
	 * along the centre-to-target line. {@code out[0]/[1]} receive the pixel position,
	 * {@code out[2]} is 0 (on-screen) or 1 (pinned).
	 *
	 * @param margin screen-edge inset in logical pixels
	 * @return false when no camera has been captured yet
	 */
	public static boolean projectPinned(class_243 pos, int width, int height, float margin, float[] out) {
		if (!captured) return false;
		POINT.set((float) (pos.field_1352 - camera.field_1352),
				(float) (pos.field_1351 - camera.field_1351),
				(float) (pos.field_1350 - camera.field_1350), 1.0F);
		VIEW.transform(POINT);
		PROJECTION.transform(POINT);

		float halfW = width / 2.0F;
		float halfH = height / 2.0F;
		// Points behind the camera skip the perspective divide, whose negative w would flip the
		// direction. They always count as off-screen.
		boolean behind = POINT.w <= 0.05F;
		float dx;
		float dy;
		if (behind) {
			// Behind the camera: use the raw clip-space direction, defaulting to
			// straight down when it degenerates.
			dx = POINT.x;
			// Screen y grows downward, so clip y is negated in both branches.
			dy = -POINT.y;
			// Forcing dy to 1 here guarantees that at least one axis below is non-zero.
			if (Math.abs(dx) < 1.0e-4F && Math.abs(dy) < 1.0e-4F) dy = 1.0F;
		} else {
			dx = (POINT.x / POINT.w) * halfW;
			dy = (-POINT.y / POINT.w) * halfH;
		}

		// The floor of 1 keeps a margin of half the screen or more from producing a zero or
		// negative bound.
		float maxX = Math.max(1.0F, halfW - margin);
		float maxY = Math.max(1.0F, halfH - margin);
		boolean offscreen = behind || Math.abs(dx) > maxX || Math.abs(dy) > maxY;
		if (offscreen) {
			// Scales the direction so the axis that overshoots most lands exactly on its edge, and
			// a near-zero axis does not constrain the result. With maxX 380, maxY 250 and (760,
			// 100), scale is 0.5 and the point becomes (380, 50).
			float scale = Math.min(
					Math.abs(dx) > 1.0e-6F ? maxX / Math.abs(dx) : Float.MAX_VALUE,
					Math.abs(dy) > 1.0e-6F ? maxY / Math.abs(dy) : Float.MAX_VALUE);
			dx *= scale;
			dy *= scale;
		}
		out[0] = halfW + dx;
		out[1] = halfH + dy;
		out[2] = offscreen ? 1.0F : 0.0F;
		return true;
	}

}
