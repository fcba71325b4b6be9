/*
 * Wires lyric effects into client events: a tick handler keeps the media helper running and feeds
 * the current track to Lyrics, a HUD callback draws a karaoke-style subtitle, and a world-render
 * callback places lyric lines as floating text around the camera. Both render paths find the
 * active line through currentIndex and compare it with their own last index, shownIndex or
 * worldIndex, so they react only when the line changes. tick resets those indices and the subtitle
 * text whenever the track key changes. All state is static and shared by these callbacks, which
 * register hooks up once.
 */
package dev.briratec.music;

import dev.briratec.compat.Compat;
import dev.briratec.hud.impl.MusicHud;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MusicFxModule;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.render.anim.HotbarAnimation;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

public final class MusicFx {

    /**
     * HUD and world frames each tick their own clock, so neither steals the other's frame time.
     */
    private static final FrameClock HUD_CLOCK = new FrameClock();
    private static final FrameClock WORLD_CLOCK = new FrameClock();
    private static final Random RANDOM = new Random();

    private MusicFx() {
    }

    private static MusicFxModule module() {
        return ModuleManager.get(MusicFxModule.class);
    }

    public static void register(Path configDir) {
        Lyrics.init(configDir);
        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        Compat.onHud(MusicFx::renderHud);
        WorldRenderEvents.LAST.register(MusicFx::renderWorld);
        // Kills the helper process when the client shuts down.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> MediaService.stop());
    }

    // ── Client tick: helper lifecycle + lyric fetching ──────────────

    private static void tick() {
        MusicFxModule fx = module();
        boolean hud = ModuleManager.get(MusicHud.class).isEnabled();
        // The helper is wanted when this module or MusicHud is on, and only while audioDetection
        // is on; otherwise ensure(false) stops it.
        MediaService.ensure((fx.isEnabled() || hud) && fx.audioDetection.isOn());
        MediaService.Snapshot snapshot = MediaService.snapshot();
        if (fx.isEnabled() && fx.textFx.isOn() && snapshot.hasTrack()) {
            Lyrics.track(snapshot.artist(), snapshot.title(), snapshot.album(), snapshot.duration(),
                    fx.onlineLyrics.isOn());
        }
        // A new song resets the shown lyric lines.
        if (!snapshot.key().equals(lastTrackKey)) {
            lastTrackKey = snapshot.key();
            shownIndex = -1;
            worldIndex = -1;
            shownText = "";
            previousText = "";
        }
    }

    private static String lastTrackKey = "";

    // ── Subtitle system (HUD layer) ─────────────────────────────────

    private static int shownIndex = -1;
    private static String shownText = "";
    private static String previousText = "";
    private static float lineAnim = 1f;
    private static float subtitleAlpha = 0f;

    private static int currentIndex(MusicFxModule fx, MediaService.Snapshot snapshot, List<Lyrics.Line> lines) {
        if (lines.isEmpty() || !snapshot.hasTrack()) return -1;
        // The offset setting is scaled by 1000 and added to the millisecond position: 0.5 shifts
        // lyrics 500 ms later in the song.
        long position = snapshot.position() + Math.round(fx.lyricsOffset.get().doubleValue() * 1000.0);
        int index = Lyrics.indexAt(lines, position);
        if (index < 0 || lines.get(index).text().isBlank()) return -1;
        // Don't cling to a line whose gap to the next is large (instrumentals).
        long end = index + 1 < lines.size() ? lines.get(index + 1).time() : lines.get(index).time() + 6000L;
        // A line is dropped once its elapsed time exceeds min(10 s, gap + 1.5 s). Example: line at
        // 20000, next at 22000, position 23600 gives 3600 > 3500, so -1.
        return (position - lines.get(index).time() > Math.min(10_000L, (end - lines.get(index).time()) + 1500L)) ? -1 : index;
    }

    private static void renderHud(class_332 ctx, float tickDelta) {
        float dt = HUD_CLOCK.tick();
        class_310 client = class_310.method_1551();
        // Cover art keeps polling and animating before any early return below.
        CoverArt.poll();
        CoverArt.advance(dt);

        MusicFxModule fx = module();
        if (client.field_1724 == null || client.field_1690.field_1842) return;
        boolean enabled = fx.isEnabled() && fx.textFx.isOn() && fx.textMode.is("subtitle");

        MediaService.Snapshot snapshot = MediaService.snapshot();
        List<Lyrics.Line> lines = Lyrics.lines();
        int index = enabled ? currentIndex(fx, snapshot, lines) : -1;
        float speed = fx.animationSpeed.floatValue();

        // Swap lines when the current index changes, restarting the transition.
        if (index != shownIndex) {
            previousText = shownText;
            shownText = index >= 0 ? lines.get(index).text() : "";
            shownIndex = index;
            lineAnim = 0f;
        }
        // The transition lasts 1/(3.2 × speed) s, about 0.31 s at speed 1.
        lineAnim = Math.min(1f, lineAnim + dt * 3.2f * speed);
        subtitleAlpha = Anim.approach(subtitleAlpha, index >= 0 ? 1f : 0f, 6f * speed, dt);
        // Nothing is drawn once faded out with no outgoing text.
        if (subtitleAlpha <= 0.01f && previousText.isEmpty()) return;

        class_327 font = client.field_1772;
        float size = fx.textSize.floatValue();
        float opacity = fx.textOpacity.floatValue() / 100f;
        int width = ctx.method_51421();
        int height = ctx.method_51443();
        // The baseline sits higher for bigger text and follows HotbarAnimation.offset().
        float baseY = height - 70f - 12f * size + HotbarAnimation.offset();
        float eased = Anim.easeOutCubic(lineAnim);
        int color = fx.lyricColor();

        // Outgoing line slides up and fades; the incoming one rises from beneath.
        if (!previousText.isEmpty() && eased < 1f) {
            float dy = -12f * size * eased;
            drawLine(ctx, font, previousText, width / 2f, baseY + dy, size * (1f - 0.1f * eased),
                    (1f - eased) * opacity * 0.7f, 0xFFFFFF, color, 1f, false);
        }
        if (!shownText.isEmpty()) {
            float progress = 1f;
            if (shownIndex >= 0 && shownIndex + 1 < lines.size()) {
                long start = lines.get(shownIndex).time();
                long end = lines.get(shownIndex + 1).time();
                long position = snapshot.position() + Math.round(fx.lyricsOffset.get().doubleValue() * 1000.0);
                // The highlight fills across the line's gap, capped at 6 s: start 10000, next
                // 20000, position 13000 gives 3000/6000 = 0.5.
                progress = end > start ? Anim.clamp01((float) (position - start) / Math.min(end - start, 6000L)) : 1f;
            }
            float appear = eased * subtitleAlpha;
            float dy = 8f * size * (1f - eased);
            drawLine(ctx, font, shownText, width / 2f, baseY + dy, size, appear * opacity, 0xFFFFFF, color, progress, true);
        }
    }

    private static void drawLine(class_332 ctx, class_327 font, String text, float cx, float y, float scale,
                                 float alpha, int baseColor, int highlight, float progress, boolean background) {
        if (alpha <= 0.01f) return;
        int w = font.method_1727(text);
        if (background) {
            // The backdrop adds 8 px of padding per side and begins 4 px above the text.
            float bw = w * scale + 16f;
            float bh = 9f * scale + 8f;
            // Dark translucent backdrop.
            RoundRect.fill(ctx, cx - bw / 2f, y - 4f, bw, bh, Math.min(8f, bh / 2f),
                    Anim.argb(0.45f * alpha, 0x0B0B0D));
        }
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, y, 0f);
        ctx.method_51448().method_22905(scale, scale, 1f);
        int x = -w / 2;
        // Dim full line first.
        ctx.method_51433(font, text, x, 0, Anim.argb(alpha * 0.55f, baseColor), true);
        if (progress > 0f) {
            // Screen-space scissor so the right edge is a hard reveal boundary.
            Matrix4f m = ctx.method_51448().method_23760().method_23761();
            // The local left edge and the progress-scaled right edge are mapped to screen pixels
            // through the matrix's scale and translation entries; the vertical span runs from 2
            // above to 11 below the text origin.
            int sx = Math.round(m.m30() + x * m.m00());
            int sy = Math.round(m.m31() - 2f * m.m11());
            int ex = Math.round(m.m30() + (x + w * progress) * m.m00());
            int ey = Math.round(m.m31() + 11f * m.m11());
            // Kept at least 1 px wide so the scissor area is never empty.
            ctx.method_44379(sx, sy, Math.max(sx + 1, ex), ey);
            ctx.method_51433(font, text, x, 0, Anim.argb(alpha, highlight), true);
            ctx.method_44380();
        }
        ctx.method_51448().method_22909();
    }

    // ── Floating words (3D layer) ───────────────────────────────────

    private static final class Floating {
        /**
         * Anchored at a world position; it drifts along world X and Y in proportion to age.
         */
        final String text;
        final double x, y, z;
        final float driftX, driftY;
        final float life;
        float age;

        Floating(String text, double x, double y, double z, float driftX, float driftY, float life) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.z = z;
            this.driftX = driftX;
            this.driftY = driftY;
            this.life = life;
        }
    }

    private static final List<Floating> FLOATING = new ArrayList<>();
    private static int worldIndex = -1;
    private static int slotCursor;
    private static final int MAX_FLOATING = 4;

    private static void renderWorld(WorldRenderContext context) {
        float dt = WORLD_CLOCK.tick();
        class_310 client = class_310.method_1551();
        MusicFxModule fx = module();
        boolean enabled = fx.isEnabled() && fx.textFx.isOn() && fx.textMode.is("in_game")
                && client.field_1724 != null;

        MediaService.Snapshot snapshot = MediaService.snapshot();
        List<Lyrics.Line> lines = Lyrics.lines();
        int index = enabled ? currentIndex(fx, snapshot, lines) : -1;
        class_4184 camera = context.camera();

        if (index != worldIndex) {
            worldIndex = index;
            // frequency is a percent chance of spawning on each new line.
            if (index >= 0 && RANDOM.nextFloat() * 100f < fx.frequency.floatValue()) {
                spawn(lines.get(index).text(), camera, fx);
            }
        }
        float speed = fx.animationSpeed.floatValue();
        // Ageing and expiry happen in one pass; age grows by dt × speed until it reaches life.
        FLOATING.removeIf(f -> (f.age += dt * speed) >= f.life);
        if (FLOATING.isEmpty()) return;

        class_243 cam = camera.method_19326();
        class_4587 matrices = context.matrixStack();
        class_4597.class_4598 consumers = client.method_22940().method_23000();
        class_327 font = client.field_1772;
        float size = fx.textSize.floatValue();
        float opacity = fx.textOpacity.floatValue() / 100f;
        int color = fx.lyricColor();
        int outline = darker(color);

        for (Floating f : FLOATING) {
            float t = f.age / f.life;
            float appear = Anim.easeOutCubic(Math.min(1f, f.age / 0.6f));
            // Fades out over the last quarter of life: at t = 0.9 alpha scales by 0.4.
            float fade = t > 0.75f ? 1f - (t - 0.75f) / 0.25f : 1f;
            float alpha = appear * fade * opacity;
            if (alpha <= 0.02f) continue;

            double px = f.x + f.driftX * f.age - cam.field_1352;
            double py = f.y + f.driftY * f.age - cam.field_1351;
            double pz = f.z - cam.field_1350;

            matrices.method_22903();
            matrices.method_22904(px, py, pz);
            matrices.method_22907(camera.method_23767()); // face the camera
            // Grows from 75% to 100% of its size as it appears.
            float scale = 0.025f * size * (0.75f + 0.25f * appear);
            matrices.method_22905(-scale, -scale, scale);
            Matrix4f matrix = matrices.method_23760().method_23761();
            // Character-by-character reveal over the first 0.7 s.
            int visible = Math.min(f.text.length(), (int) Math.ceil(f.text.length() * Math.min(1f, f.age / 0.7f)));
            String shown = f.text.substring(0, visible);
            float x = -font.method_1727(f.text) / 2f; // center by full width so it doesn't drift
            int outlineColor = Anim.argb(alpha * 0.8f, outline);
            // Four copies shifted 0.7 left, right, up and down in the dark color form an outline
            // behind the main text.
            for (int i = 0; i < 4; i++) {
                float ox = i == 0 ? -0.7f : i == 1 ? 0.7f : 0f;
                float oy = i == 2 ? -0.7f : i == 3 ? 0.7f : 0f;
                Matrix4f shifted = new Matrix4f(matrix).translate(ox, oy, 0.01f);
                font.method_27521(shown, x, 0, outlineColor, false, shifted, consumers,
                        class_327.class_6415.field_33994, 0, 0xF000F0);
            }
            font.method_27521(shown, x, 0, Anim.argb(alpha, color), false, matrix, consumers,
                    class_327.class_6415.field_33994, 0, 0xF000F0);
            matrices.method_22909();
        }
        // Flushes the batched text so it is drawn within this event.
        consumers.method_22993();
    }

    /** Spawns a lyric line into one of a few screen slots, placed in world space. */
    private static void spawn(String text, class_4184 camera, MusicFxModule fx) {
        // At the cap of four the oldest word is dropped.
        if (FLOATING.size() >= MAX_FLOATING) FLOATING.remove(0);
        // Screen regions (yaw/pitch offsets in degrees) so the words read distinctly.
        float[][] slots = {
                {-34, -10}, {30, 12}, {-26, 16}, {36, -6}, {-40, 4}, {24, -14},
        };
        // The six slots are used round-robin across spawns.
        float[] slot = slots[slotCursor++ % slots.length];
        float yaw = camera.method_19330() + slot[0] + (RANDOM.nextFloat() - 0.5f) * 8f;
        float pitch = camera.method_19329() - slot[1] + (RANDOM.nextFloat() - 0.5f) * 6f;
        // Pitch is clamped to ±60° after the slot offset and jitter.
        pitch = Math.max(-60f, Math.min(60f, pitch));
        // Distance varies between 85% and 115% of the setting.
        double distance = fx.distance.get().doubleValue() * (0.85 + RANDOM.nextDouble() * 0.3);
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        // Unit direction from yaw and pitch, since sin²p + cos²p·(sin²y + cos²y) = 1.
        double dx = -Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);
        class_243 cam = camera.method_19326();
        FLOATING.add(new Floating(text,
                cam.field_1352 + dx * distance, cam.field_1351 + dy * distance, cam.field_1350 + dz * distance,
                (RANDOM.nextFloat() - 0.5f) * 0.12f, 0.06f + RANDOM.nextFloat() * 0.05f,
                fx.duration.floatValue()));
    }

    /** Quarter-brightness copy of a color, for floating-word outlines. */
    private static int darker(int rgb) {
        // Alpha is dropped and each channel divided by 4: 0xFF8040 becomes 0x3F2010.
        int r = (rgb >> 16 & 0xFF) / 4;
        int g = (rgb >> 8 & 0xFF) / 4;
        int b = (rgb & 0xFF) / 4;
        return r << 16 | g << 8 | b;
    }
}
