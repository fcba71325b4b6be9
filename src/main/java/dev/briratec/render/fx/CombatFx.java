package dev.briratec.render.fx;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.BriraTec;
import dev.briratec.compat.Verts;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.CriticalFxModule;
import dev.briratec.module.impl.visuals.HitFxModule;
import dev.briratec.render.FxColor;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.ui.Theme;
import dev.briratec.ui.render.Shaders;
import dev.briratec.ui.render.Textures;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1043;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Gameplay hit and critical-hit particles rendered in world space.
 *
 * <p>All effects are drawn from one alpha texture atlas so a frame costs a single
 * buffer build and one draw call no matter how many particles are alive. Damage
 * numbers are shown only once the struck entity actually loses health or dies.
 */
public final class CombatFx {
	private CombatFx() {
	}

	private static final class_2960 ATLAS = BriraTec.id("generated/combat_fx");
	private static final int CELL = 64;
	private static final int CELLS = 6;
	/**
	 * These indices are atlas columns: uv() and ensureTexture() both place a cell at index × CELL.
	 */
	private static final int SPARKLE = 0, DOT = 1, RING = 2, SLASH = 3, STREAK = 4, SQUARE = 5;

	private static final int MAX_PARTICLES = 1500;

	private static final class Particle {
		double x, y, z;
		float vx, vy, vz;
		float gravity, drag;
		float age, life;
		float size0, size1;
		float rotation, spin;
		int rgb;
		int cell;
		boolean streak;
		float delay;
		// Orbiting spin state: rotate (x,z) around (cx,cz) instead of the screen-space
		// rotation, so the effect revolves around the struck entity in any view.
		double cx = Double.NaN;
		double cz;
	}

	/**
	 * A hit waiting to be confirmed. It becomes a damage number once the target's
	 * health drops or it dies, and is dropped after 10 ticks or when the entity is removed.
	 */
	private record Pending(class_1309 entity, float health, int ticks, boolean crit) {}

	private static final class Number {
		double x, y, z;
		float age;
		String text;
		int rgb;
		float scale;
	}

	private static final List<Particle> PARTICLES = new ArrayList<>();
	private static final List<Number> NUMBERS = new ArrayList<>();
	private static final List<Pending> PENDING = new ArrayList<>();
	private static final Random RANDOM = new Random();
	private static final FrameClock CLOCK = new FrameClock();
	// How long after the last crit a hit still counts as critical.
	private static final long CRIT_WINDOW_NANOS = 150_000_000L;

	/**
	 * Built lazily on the first frame that has something to draw. It is null until then.
	 */
	private static class_1043 texture;
	private static long lastCritNanos;

	public static void onCrit(class_1297 target) {
		CriticalFxModule module = ModuleManager.get(CriticalFxModule.class);
		// Note when the crit happened even if the FX are off: damage numbers use it
		// to mark a hit as critical.
		lastCritNanos = System.nanoTime();
		if (!module.isEnabled()) return;
		class_243 at = hitPoint(target);
		float size = module.size.floatValue();
		// Amount 100 gives 12 particles, and there are never fewer than 3.
		int count = (int) Math.max(3, Math.round(module.amount.get() / 100.0 * 12));
		int base = module.baseColor();
		boolean rainbow = module.rainbow.isOn();

		switch (module.style.index()) {
			case 0 -> { // Burst — a crack of star sparkles flying outward
				flash(at, base, 0.9f * size);
				for (int i = 0; i < count; i++) {
					Particle p = burst(at, 2.2f + RANDOM.nextFloat() * 2.2f, SPARKLE, color(base, rainbow, i), 0.28f * size, 0f, 0.45f + RANDOM.nextFloat() * 0.35f);
					p.drag = 3.2f;
					p.spin = (RANDOM.nextFloat() - 0.5f) * 10f;
				}
			}
			case 1 -> { // Streaks — fast slivers that fan out, giving direction
				flash(at, 0xFFFFFF, 0.6f * size);
				for (int i = 0; i < count * 2; i++) {
					Particle p = burst(at, 4.0f + RANDOM.nextFloat() * 4.5f, STREAK, i % 3 == 0 ? 0xFFFFFF : color(base, rainbow, i), 0.07f * size, 0.03f * size, 0.3f + RANDOM.nextFloat() * 0.3f);
					p.vy += 2.5f;
					p.gravity = 12f;
					p.drag = 1.4f;
					p.streak = true;
				}
			}
			case 2 -> { // Ring — a shockwave plus a scatter of dots
				ring(at, color(base, rainbow, 0), 0.2f * size, 2.2f * size, 0.38f, 0f);
				ring(at, 0xFFFFFF, 0.1f * size, 1.3f * size, 0.30f, 0.06f);
				for (int i = 0; i < count / 2; i++) {
					burst(at, 3.0f, DOT, color(base, rainbow, i), 0.2f * size, 0f, 0.35f).drag = 4f;
				}
			}
			default -> { // Orbit — dots circling the struck entity
				class_238 box = target.method_5829();
				double cx = (box.field_1323 + box.field_1320) / 2;
				double cz = (box.field_1321 + box.field_1324) / 2;
				// Radius is 0.7 of the box width, at least 0.35.
				double radius = Math.max(0.35, (box.field_1320 - box.field_1323) * 0.7);
				for (int i = 0; i < count + 4; i++) {
					// Angles are evenly spaced so the dots form a full circle.
					double a = i * (Math.PI * 2 / (count + 4));
					Particle p = spawn(cx + Math.cos(a) * radius, box.field_1322 + RANDOM.nextDouble() * (box.field_1325 - box.field_1322) * 0.6,
						cz + Math.sin(a) * radius, DOT, color(base, true, i), 0.16f * size, 0f, 0.7f + RANDOM.nextFloat() * 0.3f);
					p.vy = 1.6f + RANDOM.nextFloat();
					p.cx = cx;
					p.cz = cz;
					p.spin = 5f;
					p.delay = i * 0.015f;
					if (!rainbow) p.rgb = Theme.mix(base, 0xFFFFFF, (i % 4) * 0.15f);
				}
				flash(at, base, 0.7f * size);
			}
		}
	}

	/**
	 * Whether the player's attack on {@code target} is likely a critical hit, judged
	 * from the client-side conditions for a crit.
	 */
	private static boolean predictCrit(class_746 player, class_1297 target) {
		return target instanceof class_1309
			&& player.method_7261(0.5f) > 0.9f
			&& player.field_6017 > 0f
			&& !player.method_24828()
			&& !player.method_6101()
			&& !player.method_5799()
			&& !player.method_6059(class_1294.field_5919)
			&& !player.method_5765()
			&& !player.method_5624();
	}

	public static void onAttack(class_1297 target) {
		class_746 player = class_310.method_1551().field_1724;
		// Only living, alive targets get effects or pending damage numbers.
		if (player == null || !(target instanceof class_1309 living) || !living.method_5805()) return;
		// Check for a crit first so its time is recorded before the damage number is queued.
		if (predictCrit(player, target)) {
			onCrit(target);
		}
		HitFxModule module = ModuleManager.get(HitFxModule.class);
		if (!module.isEnabled()) return;
		class_243 at = hitPoint(target);
		float size = module.size.floatValue();
		int count = (int) Math.max(3, Math.round(module.amount.get() / 100.0 * 10));
		int base = module.baseColor();
		boolean rainbow = module.rainbow.isOn();

		switch (module.style.index()) {
			case 0 -> { // Slash — a crescent that sweeps across, plus a snap of sparks
				Particle slash = spawn(at.field_1352, at.field_1351, at.field_1350, SLASH, color(base, rainbow, 0), 0.75f * size, 1.15f * size, 0.22f);
				slash.rotation = (RANDOM.nextFloat() - 0.5f) * 2.4f;
				for (int i = 0; i < count / 2; i++) {
					Particle p = burst(at, 3.0f + RANDOM.nextFloat() * 2.0f, STREAK, 0xFFFFFF, 0.05f * size, 0.02f * size, 0.20f);
					p.streak = true;
					p.drag = 3f;
				}
			}
			case 1 -> { // Spark — a quiet puff of motes drifting away
				for (int i = 0; i < count; i++) {
					burst(at, 2.0f + RANDOM.nextFloat() * 1.8f, DOT, color(base, rainbow, i), 0.17f * size, 0f, 0.30f + RANDOM.nextFloat() * 0.15f).drag = 4f;
				}
			}
			case 2 -> { // Debris — fragments bursting upward and falling back
				for (int i = 0; i < count; i++) {
					Particle p = burst(at, 2.0f + RANDOM.nextFloat() * 2.5f, SQUARE, color(base, rainbow, i), 0.10f * size, 0.04f * size, 0.55f + RANDOM.nextFloat() * 0.3f);
					p.vy += 2.2f;
					p.gravity = 13f;
					p.spin = (RANDOM.nextFloat() - 0.5f) * 14f;
				}
			}
			default -> // Ring — a clean shockwave at the hit
				ring(at, color(base, rainbow, 0), 0.15f * size, 1.1f * size, 0.26f, 0f);
		}
		if (module.damageNumbers.isOn()) {
			// The crit flag depends on onCrit above having just stamped lastCritNanos. It is true
			// only if that stamp is under 150 ms old.
			PENDING.add(new Pending(living, living.method_6032(), 0, System.nanoTime() - lastCritNanos < CRIT_WINDOW_NANOS));
		}
	}

	/**
	 * Where on the struck entity to anchor the effect: the point where the player's
	 * view ray meets the slightly expanded hitbox (or its center when missed), pulled
	 * a little toward the eye.
	 */
	private static class_243 hitPoint(class_1297 target) {
		class_746 player = class_310.method_1551().field_1724;
		class_238 box = target.method_5829();
		if (player == null) return box.method_1005();
		class_243 eye = player.method_5836(1.0f);
		class_243 end = eye.method_1019(player.method_5828(1.0f).method_1021(8.0));
		// The hitbox is grown by 0.1 and tested against an 8-block view ray. On a miss the box
		// centre is used.
		class_243 hit = box.method_1014(0.1).method_992(eye, end).orElse(box.method_1005());
		// The point is pulled 0.15 toward the eye so effects sit in front of the entity rather
		// than inside it.
		return hit.method_1019(eye.method_1020(hit).method_1029().method_1021(0.15));
	}

	private static int color(int base, boolean rainbow, int index) {
		// Neighbouring particles shift the rainbow phase by 0.09 each.
		return rainbow ? FxColor.baseColor(base, true, 1.0, index * 0.09f) : base;
	}

	private static Particle spawn(double x, double y, double z, int cell, int rgb, float size0, float size1, float life) {
		Particle p = new Particle();
		p.x = x;
		p.y = y;
		p.z = z;
		p.cell = cell;
		p.rgb = rgb;
		p.size0 = size0;
		p.size1 = size1;
		p.life = life;
		p.rotation = RANDOM.nextFloat() * 6.283f;
		// Caps the pool at MAX_PARTICLES by evicting the oldest particle. Each eviction shifts the
		// whole list.
		if (PARTICLES.size() >= MAX_PARTICLES) PARTICLES.remove(0);
		PARTICLES.add(p);
		return p;
	}

	private static Particle burst(class_243 at, float speed, int cell, int rgb, float size0, float size1, float life) {
		Particle p = spawn(at.field_1352, at.field_1351, at.field_1350, cell, rgb, size0, size1, life);
		// Uniform directions over a sphere.
		double theta = RANDOM.nextDouble() * Math.PI * 2;
		// Taking acos of a uniform value in [-1, 1] spreads directions evenly over the sphere. A
		// uniform phi would bunch them at the poles. For example, a draw of 0.5 gives phi = π/2, a
		// direction on the horizontal equator.
		double phi = Math.acos(2 * RANDOM.nextDouble() - 1);
		p.vx = (float) (Math.sin(phi) * Math.cos(theta)) * speed;
		p.vy = (float) Math.cos(phi) * speed;
		p.vz = (float) (Math.sin(phi) * Math.sin(theta)) * speed;
		return p;
	}

	private static void flash(class_243 at, int rgb, float size) {
		Particle p = spawn(at.field_1352, at.field_1351, at.field_1350, DOT, Theme.mix(rgb, 0xFFFFFF, 0.6f), size, size * 1.4f, 0.14f);
		p.rotation = 0f;
	}

	private static void ring(class_243 at, int rgb, float from, float to, float life, float delay) {
		Particle p = spawn(at.field_1352, at.field_1351, at.field_1350, RING, rgb, from, to, life);
		p.rotation = 0f;
		p.delay = delay;
	}

	/** Turn confirmed pending hits into damage numbers. Call once per client tick. */
	public static void tick() {
		// Walks backward so that removing by index never skips the next entry.
		for (int i = PENDING.size() - 1; i >= 0; i--) {
			Pending pending = PENDING.get(i);
			class_1309 entity = pending.entity();
			float lost = pending.health() - entity.method_6032();
			if (lost > 0.01f || entity.method_29504()) {
				// A death with no measurable health drop shows the health recorded at attack time
				// instead.
				float shown = lost > 0.01f ? lost : pending.health();
				Number number = new Number();
				class_238 box = entity.method_5829();
				number.x = (box.field_1323 + box.field_1320) / 2 + (RANDOM.nextDouble() - 0.5) * 0.4;
				number.y = box.field_1325 + 0.25;
				number.z = (box.field_1321 + box.field_1324) / 2 + (RANDOM.nextDouble() - 0.5) * 0.4;
				// Whole-looking and large values lose their decimals: 12.3 gives "12" and 4.96
				// gives "5", while 4.5 stays "4.5".
				number.text = shown >= 10 || Math.abs(shown - Math.round(shown)) < 0.05f
					? Integer.toString(Math.round(shown))
					: String.format(Locale.ROOT, "%.1f", shown);
				number.rgb = pending.crit() ? 0xFFD54F : ModuleManager.get(HitFxModule.class).baseColor();
				number.scale = pending.crit() ? 1.35f : 1f;
				if (pending.crit()) number.text += "!";
				NUMBERS.add(number);
				PENDING.remove(i);
			} else if (pending.ticks() >= 10 || entity.method_31481()) {
				PENDING.remove(i); // never confirmed, or the entity is gone
			} else {
				// Pending is immutable, so the counter is advanced by replacing the entry. A hit
				// gets 11 checks (ticks 0 through 10) before it is dropped.
				PENDING.set(i, new Pending(entity, pending.health(), pending.ticks() + 1, pending.crit()));
			}
		}
		// Only one number is dropped per tick, so a burst of hits can briefly leave more than 40.
		if (NUMBERS.size() > 40) NUMBERS.remove(0);
	}

	private static void update(float dt) {
		Iterator<Particle> it = PARTICLES.iterator();
		while (it.hasNext()) {
			Particle p = it.next();
			// Delayed particles neither age nor move until the delay runs out. They are also not
			// drawn.
			if (p.delay > 0f) {
				p.delay -= dt;
				continue;
			}
			p.age += dt;
			if (p.age >= p.life) {
				it.remove();
				continue;
			}
			// Exponential damping gives the same slowdown per second at any frame rate. With drag
			// 4 and dt 0.05, speed is scaled by 0.82.
			float damp = (float) Math.exp(-p.drag * dt);
			p.vx *= damp;
			p.vz *= damp;
			// Gravity is added after damping, so drag never cancels it.
			p.vy = p.vy * damp - p.gravity * dt;
			// Orbiting effects circle the entity by rotating their position around its
			// center; everything else keeps a screen-space sprite spin.
			if (!Double.isNaN(p.cx)) {
				// Rotating the offset keeps the orbit radius fixed. Vertical motion still comes
				// from vy.
				double ox = p.x - p.cx;
				double oz = p.z - p.cz;
				double a = p.spin * dt;
				double cos = Math.cos(a), sin = Math.sin(a);
				p.x = p.cx + ox * cos - oz * sin;
				p.z = p.cz + ox * sin + oz * cos;
			} else {
				p.rotation += p.spin * dt;
			}
			p.x += p.vx * dt;
			p.y += p.vy * dt;
			p.z += p.vz * dt;
		}
		Iterator<Number> nit = NUMBERS.iterator();
		while (nit.hasNext()) {
			Number n = nit.next();
			n.age += dt;
			n.y += Math.max(0, 0.9 - n.age * 1.1) * dt; // gentle float up, easing off
			if (n.age >= 1.0f) nit.remove();
		}
	}

	/** Render everything for this frame. */
	public static void render(WorldRenderContext context) {
		float dt = CLOCK.tick();
		if (PARTICLES.isEmpty() && NUMBERS.isEmpty()) return;

		update(dt);
		ensureTexture();
		class_243 camera = context.camera().method_19326();
		class_4587 matrices = context.matrixStack();
		Matrix4f matrix = matrices.method_23760().method_23761();
		Quaternionf rotation = context.camera().method_23767();
		Vector3f right = rotation.transform(new Vector3f(1, 0, 0));
		Vector3f up = rotation.transform(new Vector3f(0, 1, 0));

		if (!PARTICLES.isEmpty()) {
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.enableDepthTest();
			// Particles are depth-tested but do not write depth, so overlapping translucent quads
			// don't cut holes in each other.
			RenderSystem.depthMask(false);
			// With culling off, quads stay visible whatever their winding after rotation or
			// stretching.
			RenderSystem.disableCull();
			RenderSystem.setShaderTexture(0, ATLAS);
			// Falls back to the built-in shader when the custom one is unavailable.
			if (Shaders.textured() != null) RenderSystem.setShader(Shaders::textured);
			else RenderSystem.setShader(class_757::method_34543);

			Verts buffer = Verts.begin(class_293.class_5596.field_27382, class_290.field_1575);

			for (Particle p : PARTICLES) {
				if (p.delay > 0f) continue;
				float t = p.age / p.life;
				float size = class_3532.method_16439(t, p.size0, p.size1);
				// Rings and slashes fade from spawn. Everything else holds full alpha for the
				// first 15% of life: at t = 0.5 alpha is 1 - 0.35/0.85 ≈ 0.59.
				float alpha = p.cell == RING || p.cell == SLASH
					? (1f - t)
					: (t < 0.15f ? 1f : 1f - (t - 0.15f) / 0.85f);
				int a = Math.round(class_3532.method_15363(alpha, 0f, 1f) * 255f);
				float px = (float) (p.x - camera.field_1352);
				float py = (float) (p.y - camera.field_1351);
				float pz = (float) (p.z - camera.field_1350);
				float[] uv = uv(p.cell);
				if (p.streak) {
					streak(buffer, matrix, p, px, py, pz, size, uv, a);
				} else {
					billboard(buffer, matrix, right, up, px, py, pz, size, p.rotation, uv, p.rgb, a);
				}
			}
			buffer.draw();

			RenderSystem.depthMask(true);
			RenderSystem.enableCull();
			RenderSystem.disableBlend();
		}

		if (!NUMBERS.isEmpty()) {
			class_310 client = class_310.method_1551();
			class_327 font = client.field_1772;
			class_4597.class_4598 consumers = client.method_22940().method_23000();
			for (Number n : NUMBERS) {
				// Scale grows from 0.6 to 1.2 over the first 0.12 s, then eases down by 0.8 per
				// second to a floor of 1.0, reached at about 0.37 s.
				float pop = n.age < 0.12f ? 0.6f + n.age / 0.12f * 0.6f : 1.2f - Math.min(0.2f, (n.age - 0.12f) * 0.8f);
				// Fades out over the last 0.3 s of a 1 s life.
				float alpha = n.age > 0.7f ? 1f - (n.age - 0.7f) / 0.3f : 1f;
				// The text renderer draws an alpha byte below 4 as opaque, so such a number is skipped.
				if (Math.round(alpha * 255f) < 4) continue;
				matrices.method_22903();
				matrices.method_22904(n.x - camera.field_1352, n.y - camera.field_1351, n.z - camera.field_1350);
				matrices.method_22907(rotation);
				float s = 0.03f * n.scale * pop;
				// Negative x and y flip the text so it reads upright after the camera rotation.
				matrices.method_22905(-s, -s, s);
				float x = -font.method_1727(n.text) / 2f;
				int color = (Math.round(class_3532.method_15363(alpha, 0f, 1f) * 255f) << 24) | n.rgb;
				font.method_27521(n.text, x, 0, color, true, matrices.method_23760().method_23761(), consumers,
					class_327.class_6415.field_33994, 0, 15728880);
				matrices.method_22909();
			}
			// Flushes the buffered text so it draws in this pass.
			consumers.method_22993();
		}
	}

	private static void billboard(Verts buffer, Matrix4f m, Vector3f right, Vector3f up, float x, float y, float z,
								  float size, float rotation, float[] uv, int rgb, int a) {
		float cos = (float) Math.cos(rotation) * size;
		float sin = (float) Math.sin(rotation) * size;
		float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
		// The bottom corners take uv[3], so the texture's top row lands at the top of the sprite.
		float[][] uvs = {{uv[0], uv[3]}, {uv[0], uv[1]}, {uv[2], uv[1]}, {uv[2], uv[3]}};
		for (int i = 0; i < 4; i++) {
			float cx = corners[i][0] * cos - corners[i][1] * sin;
			float cy = corners[i][0] * sin + corners[i][1] * cos;
			buffer.vertex(m, x + right.x * cx + up.x * cy, y + right.y * cx + up.y * cy, z + right.z * cx + up.z * cy)
				.texture(uvs[i][0], uvs[i][1])
				.color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, a)
				.next();
		}
	}

	/** An elongated sliver stretched along the particle's velocity. */
	private static void streak(Verts buffer, Matrix4f m, Particle p, float x, float y, float z,
							   float width, float[] uv, int a) {
		float speed = (float) Math.sqrt(p.vx * p.vx + p.vy * p.vy + p.vz * p.vz);
		if (speed < 0.001f) return;
		float dx = p.vx / speed, dy = p.vy / speed, dz = p.vz / speed;
		// Length grows with speed and is capped: speed 6 gives 0.38, and the 0.9 cap is reached
		// near speed 16.4.
		float length = Math.min(0.9f, speed * 0.05f + 0.08f);
		// A perpendicular to the motion to flatten the streak into a quad.
		float sx = dy * z - dz * y, sy = dz * x - dx * z, sz = dx * y - dy * x;
		float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
		// A streak moving straight toward or away from the camera has no usable perpendicular and
		// is skipped for this frame.
		if (sl < 0.00001f) return;
		sx = sx / sl * width;
		sy = sy / sl * width;
		sz = sz / sl * width;
		float tx = x - dx * length, ty = y - dy * length, tz = z - dz * length;
		int rgb = p.rgb;
		buffer.vertex(m, tx - sx, ty - sy, tz - sz).texture(uv[0], uv[3]).color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, a).next();
		buffer.vertex(m, x - sx, y - sy, z - sz).texture(uv[2], uv[3]).color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, a).next();
		buffer.vertex(m, x + sx, y + sy, z + sz).texture(uv[2], uv[1]).color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, a).next();
		buffer.vertex(m, tx + sx, ty + sy, tz + sz).texture(uv[0], uv[1]).color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, a).next();
	}

	private static float[] uv(int cell) {
		// A half-texel inset keeps filtering from sampling the neighbouring cell. The atlas is 384
		// texels wide, so the inset is 0.5/384.
		float inset = 0.5f / (CELL * CELLS);
		return new float[]{cell / (float) CELLS + inset, 0.5f / CELL, (cell + 1) / (float) CELLS - inset, 1f - 0.5f / CELL};
	}

	private static void ensureTexture() {
		if (texture != null) return;
		int w = CELL * CELLS;
		// The atlas is one row of six 64×64 cells, 384×64 in all, in the order of the cell
		// constants.
		int[] pixels = new int[w * CELL];
		for (int y = 0; y < CELL; y++) {
			for (int x = 0; x < CELL; x++) {
				// u and v run over [-1, 1] at pixel centres: x = 0 gives about -0.984.
				float u = ((x + 0.5f) / CELL) * 2f - 1f;
				float v = ((y + 0.5f) / CELL) * 2f - 1f;
				float d = (float) Math.sqrt(u * u + v * v);
				set(pixels, w, SPARKLE, x, y, sparkle(u, v, d));
				set(pixels, w, DOT, x, y, (float) Math.exp(-d * d * 5f) * (1f - smooth(0.85f, 1.0f, d)));
				set(pixels, w, RING, x, y, (float) Math.exp(-Math.pow((d - 0.78f) / 0.09f, 2)));
				set(pixels, w, SLASH, x, y, slash(u, v));
				// Streak: a bright head fading along +x and soft across y.
				set(pixels, w, STREAK, x, y, (float) Math.pow((x + 0.5f) / CELL, 1.5) * (float) Math.exp(-v * v * 10f));
				set(pixels, w, SQUARE, x, y, Math.abs(u) < 0.8f && Math.abs(v) < 0.8f
					? (Math.abs(u) > 0.62f || Math.abs(v) > 0.62f ? 0.75f : 1f) : 0f);
			}
		}
		texture = Textures.upload(ATLAS, pixels, w, CELL, null);
	}

	private static void set(int[] pixels, int w, int cell, int x, int y, float alpha) {
		alpha = class_3532.method_15363(alpha, 0f, 1f);
		// Every texel is white with the shape stored in alpha, so the vertex colour alone sets the
		// hue.
		pixels[y * w + cell * CELL + x] = (Math.round(alpha * 255f) << 24) | 0xFFFFFF;
	}

	/** Four thin diverging beams meeting at a soft core. */
	private static float sparkle(float u, float v, float d) {
		float beams = (float) (Math.exp(-Math.pow(u * 9f, 2)) * Math.exp(-Math.abs(v) * 3f)
			+ Math.exp(-Math.pow(v * 9f, 2)) * Math.exp(-Math.abs(u) * 3f));
		float core = (float) Math.exp(-d * d * 18f);
		float glow = (float) Math.exp(-d * d * 4f) * 0.35f;
		return Math.min(1f, beams + core + glow) * (1f - smooth(0.9f, 1.0f, d));
	}

	/** A crescent: a disc minus an offset disc, then tapered to the ends. */
	private static float slash(float u, float v) {
		float outer = (float) Math.sqrt(u * u + (v - 0.10f) * (v - 0.10f));
		float inner = (float) Math.sqrt(u * u + (v - 0.38f) * (v - 0.38f));
		float a = (1f - smooth(0.78f, 0.86f, outer)) * smooth(0.66f, 0.74f, inner);
		float taper = 1f - smooth(0.35f, 0.85f, Math.abs(u));
		return a * (0.4f + 0.6f * taper);
	}

	private static float smooth(float e0, float e1, float x) {
		float t = class_3532.method_15363((x - e0) / (e1 - e0), 0f, 1f);
		return t * t * (3f - 2f * t);
	}
}
