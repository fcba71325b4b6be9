/*
 * Draws floating name plates for players on the 2D HUD pass from state gathered during the world
 * pass. beginFrame empties the shared FRAME queue, collect adds each player once, and
 * captureMatrices stores the view and projection matrices, camera position and tick delta. render
 * reads that static state, so it has to run after those calls in the same frame. Each queued
 * player is projected to screen pixels, skipped when behind the camera or far off-screen, then
 * scaled by distance, faded by opacity and drawn by drawPlate as a rounded plate with an optional
 * health capsule, health bar and phrase bubble.
 */
package dev.briratec.render;

import dev.briratec.compat.Compat;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.NicknameModule;
import dev.briratec.net.BriraTecNet;
import dev.briratec.phrase.Phrases;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * HUD-phase nametag renderer: player labels are collected during the world pass
 * and drawn as plates projected into screen space.
 */
public final class NametagRenderer {

	private NametagRenderer() {
	}

	private record Tag(class_742 player, class_2561 name) {
	}

	/**
	 * Queue shared by the world pass and the HUD pass; only beginFrame clears it, so labels stay
	 * queued until the next frame starts.
	 */
	private static final List<Tag> FRAME = new ArrayList<>();

	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final Matrix4f VIEW = new Matrix4f();
	private static class_243 camera = class_243.field_1353;
	private static float tickDelta;

	/**
	 * Clears the labels collected for the previous frame.
	 */
	public static void beginFrame() {
		FRAME.clear();
	}

	/**
	 * Queues a player's label for this frame. De-duplicated by entity identity.
	 */
	public static void collect(class_742 player, class_2561 name) {
		for (Tag tag : FRAME) {
			// The check is by reference, so a second call for the same player in one frame keeps
			// the first name and drops the new one; the scan grows linearly with the queue.
			if (tag.player() == player) return;
		}
		FRAME.add(new Tag(player, name));
	}

	/**
	 * Stashes this frame's camera, transforms and tick delta for the HUD phase.
	 */
	public static void captureMatrices(WorldRenderContext context) {
		// JOML set copies the values, so the held matrices stay fixed after the world pass moves
		// on.
		PROJECTION.set(context.projectionMatrix());
		VIEW.set(context.matrixStack().method_23760().method_23761());
		camera = context.camera().method_19326();
		tickDelta = Compat.tickDelta(context);
	}

	/**
	 * Draws the collected labels, farthest first so nearer plates end up on top.
	 */
	public static void render(class_332 ctx) {
		NicknameModule module = ModuleManager.get(NicknameModule.class);
		class_310 client = class_310.method_1551();
		if (!module.isEnabled() || FRAME.isEmpty() || client.field_1687 == null) return;

		// Sorts a copy so FRAME keeps its insertion order; method_5707 serves as a squared
		// distance (its square root is taken below), and the comparator puts larger values first.
		List<Tag> tags = new ArrayList<>(FRAME);
		tags.sort((a, b) -> Double.compare(b.player().method_5707(camera), a.player().method_5707(camera)));

		int width = ctx.method_51421();
		int height = ctx.method_51443();
		Vector4f point = new Vector4f();
		for (Tag tag : tags) {
			class_742 player = tag.player();
			class_243 pos = player.method_30950(tickDelta);
			// The anchor sits 0.45 above pos.y plus method_17682, and the plate's bottom edge is
			// drawn at that point.
			double anchorY = pos.field_1351 + player.method_17682() + 0.45D;
			// Positions are made camera-relative to match the captured view matrix, which also
			// keeps the float values small.
			point.set((float) (pos.field_1352 - camera.field_1352), (float) (anchorY - camera.field_1351),
					(float) (pos.field_1350 - camera.field_1350), 1.0F);
			VIEW.transform(point);
			PROJECTION.transform(point);
			if (point.w <= 0.05F) continue; // behind the camera
			// Perspective divide, then NDC to pixels, with y flipped because screen y grows
			// downward; e.g. width 800 and x/w = 0.5 gives 1.5 * 0.5 * 800 = 600.
			float sx = (point.x / point.w + 1.0F) * 0.5F * width;
			float sy = (1.0F - point.y / point.w) * 0.5F * height;
			// Slack of 100 px sideways and 60 px vertically lets a plate whose anchor is just
			// off-screen still show partly.
			if (sx < -100 || sx > width + 100 || sy < -60 || sy > height + 60) continue;
			double distance = Math.sqrt(player.method_5707(camera));
			// Distance 0 gives 2.2/1.2 ≈ 1.83, clamped to 1.15; 10 blocks gives 2.2/2.8 ≈ 0.79;
			// from 20 blocks, 2.2/4.4 = 0.5 hits the floor; the module scale is applied after the
			// clamp.
			float distanceScale = class_3532.method_15363((float) (2.2D / (distance * 0.16D + 1.2D)), 0.5F, 1.15F) * module.scale.floatValue();
			// Opacity is a percentage; players for which method_21751 is true get half of it.
			float alpha = (module.opacity.floatValue() / 100.0F) * (player.method_21751() ? 0.5F : 1.0F);
			drawPlate(ctx, client.field_1772, module, player, tag.name(), sx, sy, distanceScale, alpha);
		}
	}

	/**
	 * Everything is drawn in local units around (cx, bottom) and scaled by scale, with the plate
	 * centred horizontally and its lowest element ending at bottom.
	 */
	private static void drawPlate(class_332 ctx, class_327 font, NicknameModule module, class_742 player,
								  class_2561 name, float cx, float bottom, float scale, float alpha) {
		boolean modUser = BriraTecNet.isUser(player.method_5667());
		class_5250 label = class_2561.method_43473();
		if (modUser) label.method_10852(BriraTecNet.icon(Theme.accent()));
		label.method_10852(name);

		// The number shown adds method_6067, but the ratio for colour and bar uses method_6032
		// over method_6063 only, with the divisor held at least 1.
		float health = player.method_6032() + player.method_6067();
		float ratio = class_3532.method_15363(player.method_6032() / Math.max(1.0F, player.method_6063()), 0.0F, 1.0F);
		// With health colours on, any positive method_6067 wins; otherwise green above 0.6, amber
		// above 0.3, else red, e.g. 8 of 20 gives 0.4, amber.
		int healthColor = !module.healthColors.isOn() ? Theme.accent()
				: player.method_6067() > 0 ? 0xFFD54F // absorption
				: ratio > 0.6F ? 0x7CE38B
				: ratio > 0.3F ? 0xFFC857 : 0xFF6B6B;

		String hp = Integer.toString(class_3532.method_15386(health));
		float nameW = font.method_27525(label);
		// Heart at 4 and number at 13 inside the capsule, plus 4 units after the text, give the
		// extra 17.
		float capsuleW = module.showHealth.isOn() ? font.method_1727(hp) + 17.0F : 0.0F;
		// 7 units of padding each side of the label, plus the capsule and a 5-unit gap when shown.
		float w = nameW + 14.0F + (capsuleW > 0 ? capsuleW + 5.0F : 0.0F);
		float h = 15.0F;
		boolean bar = module.healthBar.isOn();
		float totalH = h + (bar ? 5.0F : 0.0F);

		// The pushed matrix must be popped at the end; a return in between would leave the
		// translate and scale on the stack.
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(cx, bottom, 0.0F);
		ctx.method_51448().method_22905(scale, scale, 1.0F);
		float x = -w / 2.0F;
		// The extra 5 units below the plate hold the health bar, so the plate sits higher when the
		// bar is on.
		float y = -totalH;
		RoundRect.shadow(ctx, x, y + 1.0F, w, h, h / 2.0F, 6.0F, Anim.argb(0.45F * alpha, 0));
		RoundRect.fill(ctx, x, y, w, h, h / 2.0F,
				Anim.argb(0.82F * alpha, 0x141417), Anim.argb(0.82F * alpha, 0x0C0C0F));
		RoundRect.outline(ctx, x, y, w, h, h / 2.0F, 1.0F,
				modUser ? Theme.accent(0.55F * alpha) : Anim.argb(0.10F * alpha, 0xFFFFFF));

		ctx.method_51439(font, label, Math.round(x + 7.0F), Math.round(y + 4.0F),
				Anim.argb(alpha, Palette.TEXT), false);
		if (capsuleW > 0) {
			// Right-aligned with a 3-unit inset, and 2.5 down so its height h - 5 = 10 is centred.
			float capX = x + w - capsuleW - 3.0F;
			RoundRect.fill(ctx, capX, y + 2.5F, capsuleW, h - 5.0F, (h - 5.0F) / 2.0F,
					Anim.argb(0.16F * alpha, healthColor));
			ctx.method_51433(font, "\u2764", Math.round(capX + 4.0F), Math.round(y + 4.0F),
					Anim.argb(alpha, 0xFF5C7A), false);
			ctx.method_51433(font, hp, Math.round(capX + 13.0F), Math.round(y + 4.0F),
					Anim.argb(alpha, healthColor), false);
		}
		if (bar) {
			// The 2-unit minimum keeps the fill visible at zero health.
			float bw = w - 14.0F;
			float by = y + h + 2.0F;
			RoundRect.fill(ctx, x + 7.0F, by, bw, 2.0F, 1.0F, Anim.argb(0.5F * alpha, 0));
			RoundRect.fill(ctx, x + 7.0F, by, Math.max(2.0F, bw * ratio), 2.0F, 1.0F,
					Anim.argb(alpha, healthColor));
		}

		// Speech bubble above the plate for the player's current phrase.
		String speaking = Phrases.speaking(player.method_5667());
		if (speaking != null) {
			class_2561 bubble = class_2561.method_43470("\u266A ").method_10852(class_2561.method_43470(speaking));
			float bubbleW = font.method_27525(bubble) + 12.0F;
			// The bubble is 12 tall and ends 3 units above the plate's top edge.
			float bubbleY = y - 15.0F;
			RoundRect.fill(ctx, -bubbleW / 2.0F, bubbleY, bubbleW, 12.0F, 6.0F, Theme.accent(0.85F * alpha));
			ctx.method_51439(font, bubble, Math.round(-bubbleW / 2.0F + 6.0F), Math.round(bubbleY + 2.0F),
					Anim.argb(alpha, 0x101012), false);
		}
		ctx.method_51448().method_22909();
	}

}
