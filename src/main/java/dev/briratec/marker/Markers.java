/*
 * Keeps at most one live marker per player UUID in a static map and draws each one as a projected
 * bubble over the HUD. Markers come either from where the local crosshair points or from the
 * network listener. register must run once to hook network arrivals, per-tick expiry and the
 * disconnect reset. place and received write into the map, tick clears it on a world change and
 * drops expired entries, and render only reads it. Settings are read from MarkersModule at each
 * use, and every age is measured in milliseconds from local creation time.
 */
package dev.briratec.marker;

import dev.briratec.compat.Compat;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MarkersModule;
import dev.briratec.net.BriraTecNet;
import dev.briratec.render.ScreenProjection;
import dev.briratec.ui.Palette;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_640;

/**
 * Map markers: which markers are alive, where a new one goes (block ray plus
 * entity pick), the local ping sound, and sharing markers through
 * {@link BriraTecNet}.
 */
public final class Markers {

    private Markers() {}

    /**
     * Minimum spacing between local placements, in ms. Only a successful placement resets it.
     */
    private static final long PLACE_COOLDOWN_MS = 300L;
    /**
     * Bubble radius in pixels, so the bubble is 16 across.
     */
    private static final float RADIUS = 8f;

    /**
     * owner holds a display name for received markers and is null for the local one. created is
     * the local clock in ms, used for both expiry and animation.
     */
    private record Marker(class_243 pos, int rgb, String owner, long created) {}

    private static final class_2561 BANG = class_2561.method_43470("!").method_27692(class_124.field_1067);

    /**
     * Keyed by the placing player's UUID, so a new marker from the same player replaces the old
     * one rather than adding another.
     */
    private static final Map<UUID, Marker> MARKERS = new LinkedHashMap<>();
    /**
     * Reused output buffer for projection: screen x, screen y, and a flag that is read as pinned
     * when above 0.5.
     */
    private static final float[] SCREEN = new float[3];

    private static long lastPlaced;
    /**
     * The last seen world, compared each tick to detect a world change.
     */
    private static class_638 world;

    /** Wires the network listener, the expiry tick and the disconnect reset. Call once at init. */
    public static void register() {
        BriraTecNet.onMarker(Markers::received);

        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        // The clear is queued through client.execute instead of running directly inside the
        // disconnect callback.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(Markers::clear));
    }

    private static MarkersModule module() {
        return ModuleManager.get(MarkersModule.class);
    }

    /** Drops every marker. */
    public static void clear() {
        MARKERS.clear();
    }

    /** Places the local player's marker where the crosshair points, respecting the cooldown. */
    public static void place() {
        class_310 mc = class_310.method_1551();
        MarkersModule module = module();
        long now = class_156.method_658();

        if (mc.field_1724 == null || mc.field_1687 == null || !module.isEnabled()) return;
        // For example, a press 200 ms after the last successful placement is ignored, while one at
        // 300 ms goes through.
        if (now - lastPlaced < PLACE_COOLDOWN_MS) return;

        class_243 target = target(mc, module.distance.get().doubleValue());
        if (target == null) return;
        // Set only once a target exists, so aiming at empty sky does not start the cooldown.
        lastPlaced = now;
        // Masked to 24-bit RGB; alpha is applied at draw time.
        int rgb = module.baseColor() & 0xFFFFFF;
        MARKERS.put(mc.field_1724.method_5667(), new Marker(target, rgb, null, now));
        // The local pitch of 1.6 is higher than the 1.25 used for received markers, so the two can
        // be told apart by ear.
        if (module.sound.isOn()) ping(mc, 1.6f);
        if (module.shared.isOn()) BriraTecNet.sendMarker(target, rgb);
    }

    /**
     * What the crosshair is on: an entity (marked at its horizontal centre,
     * just above its top) wins over a block, and the max distance is a ceiling —
     * an empty sky marks nothing.
     */
    private static class_243 target(class_310 mc, double distance) {
        class_1297 camera = mc.method_1560();
        if (camera == null) return null;

        float tickDelta = Compat.tickDelta();
        class_243 start = camera.method_5836(tickDelta);
        class_243 look = camera.method_5828(tickDelta);

        // The block ray runs first, and its hit distance becomes the reach for the entity search.
        // An entity behind the hit block is therefore not picked.
        class_239 block = camera.method_5745(distance, tickDelta, false);
        boolean blockHit = block.method_17783() != class_239.class_240.field_1333;
        // On a miss, the reach is the full configured distance.
        double reach = blockHit ? block.method_17784().method_1022(start) : distance;
        class_243 end = start.method_1019(look.method_1021(reach));

        // The search box is the camera's own box stretched along the look vector by reach, then
        // grown by 1 on each side.
        class_238 area = camera.method_5829().method_18804(look.method_1021(reach)).method_1014(1.0D);
        // Candidates exclude the local player, and the reach is passed squared.
        class_3966 entityHit = class_1675.method_18075(camera, start, end, area,
                entity -> entity != mc.field_1724 && !entity.method_7325() && entity.method_5863(), reach * reach);
        if (entityHit != null) {
            class_238 box = entityHit.method_17782().method_5829();
            // Marks the horizontal centre of the entity's box, 0.25 above its top, so the marker
            // sits over the entity rather than inside it.
            return new class_243((box.field_1323 + box.field_1320) / 2.0D, box.field_1325 + 0.25D,
                    (box.field_1321 + box.field_1324) / 2.0D);
        }

        // Null when neither an entity nor a block was hit.
        return blockHit ? block.method_17784() : null;
    }

    private static void received(UUID owner, class_243 pos, int rgb) {
        class_310 mc = class_310.method_1551();
        MarkersModule module = module();
        // Received markers are dropped unless both the module and sharing are on. Echoes of the
        // local player's own UUID are ignored so they cannot overwrite the local marker.
        if (!module.isEnabled() || !module.shared.isOn()) return;
        if (mc.field_1724 == null || mc.field_1687 == null || owner.equals(mc.field_1724.method_5667())) return;

        class_640 info = mc.method_1562() != null ? mc.method_1562().method_2871(owner) : null;
        // The name comes from the player list, falling back to "?" when the sender is not listed.
        String name = info != null ? info.method_2966().getName() : "?";
        // Creation time is the local receipt time, so a shared marker lives a full lifetime on
        // each client from the moment it arrives.
        MARKERS.put(owner, new Marker(pos, rgb & 0xFFFFFF, name, class_156.method_658()));
        if (module.sound.isOn()) ping(mc, 1.25f);
    }

    private static void ping(class_310 mc, float pitch) {
        // Plays at 0.45 volume with the given pitch.
        mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14622.comp_349(), pitch, 0.45f));
    }

    private static long lifetime() {
        // The duration setting is in seconds; for example, 5 becomes 5000 ms.
        return (long) (module().duration.get().doubleValue() * 1000.0D);
    }

    private static void tick() {
        class_310 mc = class_310.method_1551();

        // Any world change, including leaving to no world, drops all markers, since their
        // positions belong to the old world.
        if (mc.field_1687 != world) {
            world = mc.field_1687;
            MARKERS.clear();
        }

        long now = class_156.method_658();
        long life = lifetime();
        // Removes markers whose age has reached the lifetime. render also skips these in case it
        // runs before the next tick.
        MARKERS.values().removeIf(marker -> now - marker.created() >= life);
    }

    /** Draws every live marker. */
    public static void render(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (MARKERS.isEmpty() || mc.field_1687 == null || !module().isEnabled()) return;

        class_243 camera = ScreenProjection.camera();
        List<Marker> list = new ArrayList<>(MARKERS.values());
        // Sorted farthest first by squared distance, so nearer markers are drawn last and overlap
        // farther ones.
        list.sort((a, b) -> Double.compare(b.pos().method_1025(camera), a.pos().method_1025(camera)));

        long now = class_156.method_658();
        float life = lifetime();
        int width = ctx.method_51421();
        int height = ctx.method_51443();

        for (Marker marker : list) {
            float age = now - marker.created();
            if (age >= life) continue;

            // Appear ramps from 0 to 1 over the first 240 ms.
            float appear = Anim.clamp01(age / 240f);
            // The fade window is 40% of the lifetime, capped at 1200 ms. With a 5000 ms lifetime
            // the window is 1200, so at age 4400 fade is 600/1200 = 0.5 before smoothing.
            float fadeLength = Math.min(1200f, life * 0.4f);
            float fade = Anim.clamp01((life - age) / fadeLength);
            // Smoothstep leaves 0.5 unchanged but flattens the ends; for example, 0.25 becomes
            // about 0.156.
            fade = fade * fade * (3f - 2f * fade);
            float alpha = Anim.easeOutCubic(appear) * fade;
            if (alpha < 0.01f) continue;

            // Markers that fail projection are skipped. A SCREEN[2] above 0.5 is passed as pinned,
            // which switches draw to its stem-less layout.
            if (!ScreenProjection.projectPinned(marker.pos(), width, height, 22f, SCREEN)) continue;

            double distance = Math.sqrt(marker.pos().method_1025(camera));
            // The pop uses backOut, so the bubble overshoots its size before settling.
            draw(ctx, mc.field_1772, marker, SCREEN[0], SCREEN[1], SCREEN[2] > 0.5f, alpha, backOut(appear), age, distance);
        }
    }

    private static void draw(class_332 ctx, class_327 tr, Marker marker, float x, float y,
            boolean pinned, float alpha, float pop, float age, double distance) {
        int rgb = marker.rgb();
        final float bubble = RADIUS * 2f;

        ctx.method_51448().method_22903();
        // Everything after this is drawn relative to the projected point. The matching pop is at
        // the end of draw.
        ctx.method_51448().method_46416(x, y, 0f);

        // --- world connection: a hanging stem with a seated dot ---------------
        // The stem runs from the bubble's bottom edge down to the dot.
        float dipY = 0f;

        if (!pinned) {
            // An unpinned marker lifts its bubble 15 up. The stem runs 5.5 long, from the bubble's
            // bottom edge at -7 down to -1.5, where it meets the 3-wide dot centred on the point.
            dipY = -15f;
            RoundRect.fill(ctx, -0.5f, dipY + bubble / 2f, 1f, -dipY - bubble / 2f - 1.5f, 0f, Anim.argb(0.7f * alpha, rgb));
            RoundRect.fill(ctx, -1.5f, -1.5f, 3f, 3f, 1.5f, Anim.argb(alpha, rgb));
        }

        // --- broadcast rings: one kick on placement, then a slow ping -----------
        if (age < 700f) {
            // The placement kick lasts 700 ms: the ring grows from radius 8 to 24 while its alpha
            // falls from 0.8 to 0.
            float p = age / 700f;
            ring(ctx, dipY, bubble / 2f + 16f * Anim.easeOutCubic(p), (1f - p) * 0.8f * alpha, rgb);
        }
        // A repeating pulse every 1100 ms grows from radius 8 to 17 as alpha falls from 0.45 to 0.
        // It is keyed to the marker's age, so each marker pulses on its own phase.
        float pulse = (age % 1100f) / 1100f;
        ring(ctx, dipY, bubble / 2f + 9f * Anim.easeOutCubic(pulse), (1f - pulse) * 0.45f * alpha, rgb);

        // --- the bubble: scale only around itself, never repositions the line ---
        ctx.method_51448().method_22903();
        // Translating to the bubble centre before scaling makes pop scale the bubble in place,
        // leaving the stem and dot below unmoved.
        ctx.method_51448().method_46416(0f, dipY, 0f);
        ctx.method_51448().method_22905(pop, pop, 1f);
        RoundRect.shadow(ctx, -bubble / 2f, -bubble / 2f + 1f, bubble, bubble, bubble / 2f, 5f, Anim.argb(0.45f * alpha, 0));
        RoundRect.fill(ctx, -bubble / 2f, -bubble / 2f, bubble, bubble, bubble / 2f, Anim.argb(0.95f * alpha, rgb));
        RoundRect.outline(ctx, -bubble / 2f, -bubble / 2f, bubble, bubble, bubble / 2f, 1f, Anim.argb(0.35f * alpha, 0xFFFFFF));

        if (alpha > 0.03f) {
            // near-black on bright fills, white on dark ones — picked by luminance
            int bangColor = luminance(rgb) > 140 ? 0x111114 : 0xFFFFFF;
            // The shade threshold is 140 on the 0–255 luminance scale. For example, yellow
            // 0xFFFF00 scores about 226 and gets the dark mark, while pure blue scores about 29
            // and gets white.
            ctx.method_51439(tr, BANG, Math.round(-tr.method_27525(BANG) / 2f + 0.5f), -4,
                    Anim.argb(alpha, bangColor), false);
        }
        // Undoes only the bubble's translate and scale, so the labels below are drawn unscaled.
        ctx.method_51448().method_22909();

        // --- labels, always screen-flat ------------------------------------------
        if (alpha > 0.03f) {
            // Distance to the camera in whole metres. It is placed 3 below a pinned bubble (y 11)
            // or 4 below the dot.
            String meters = Math.round(distance) + "m";
            float labelY = pinned ? bubble / 2f + 3f : 4f;
            ctx.method_51433(tr, meters, Math.round(-tr.method_1727(meters) / 2f), Math.round(labelY),
                    Anim.argb(alpha, Palette.TEXT), true);
            // Only received markers carry an owner name, drawn in the marker colour 11 above the
            // bubble's top edge.
            if (marker.owner() != null) {
                String owner = marker.owner();
                ctx.method_51433(tr, owner, Math.round(-tr.method_1727(owner) / 2f),
                        Math.round(dipY - bubble / 2f - 11f), Anim.argb(alpha, rgb), true);
            }
        }

        // Closes the push at the start of draw; the two pushes and two pops must stay balanced.
        ctx.method_51448().method_22909();
    }

    private static void ring(class_332 ctx, float centerY, float radius, float alpha, int rgb) {
        // Near-invisible rings are skipped.
        if (alpha < 0.01f) return;
        // Outlines a circle centred on (0, centerY).
        RoundRect.outline(ctx, -radius, centerY - radius, radius * 2f, radius * 2f, radius, 1.2f, Anim.argb(alpha, rgb));
    }

    private static float backOut(float t) {
        // Back-out easing gives 0 at t=0 and 1 at t=1, overshooting in between; for example, t=0.7
        // gives about 1.08.
        float c1 = 1.70158f, c3 = c1 + 1f, u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    private static float luminance(int rgb) {
        // Weighted sum of the 0–255 channels (0.299, 0.587, 0.114), so the result also falls
        // within 0–255.
        return 0.299f * ((rgb >> 16) & 0xFF) + 0.587f * ((rgb >> 8) & 0xFF) + 0.114f * (rgb & 0xFF);
    }
}
