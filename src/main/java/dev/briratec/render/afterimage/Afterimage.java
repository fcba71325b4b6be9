package dev.briratec.render.afterimage;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Verts;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AfterimageModule;
import dev.briratec.net.BriraTecNet;
import dev.briratec.net.BriraTecProtocol;
import dev.briratec.render.FxColor;
import dev.briratec.ui.Theme;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4597;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/** Records player bodies and renders them as fading afterimage trails. */
public final class Afterimage {
    private Afterimage() {}

    /**
     * Oldest snapshots are dropped beyond this count, regardless of age.
     */
    private static final int MAX_SNAPSHOTS = 64;
    private static final Vector3f LIGHT = new Vector3f(0.35f, 0.9f, 0.25f).normalize();

    private static final class Snapshot {
        final float[] positions;
        final float[] normals;
        final int vertices;
        final double originX, originY, originZ;
        final long nanos;
        final float minY, maxY;

        Snapshot(float[] positions, float[] normals, int vertices, double ox, double oy, double oz, long nanos) {
            this.positions = positions;
            this.normals = normals;
            this.vertices = vertices;
            this.originX = ox;
            this.originY = oy;
            this.originZ = oz;
            this.nanos = nanos;
            // Y range of the recorded vertices, used by the height gradient; endBody never stores
            // a snapshot with zero vertices, so the sentinels never survive.
            float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            for (int i = 0; i < vertices; i++) {
                lo = Math.min(lo, positions[i * 3 + 1]);
                hi = Math.max(hi, positions[i * 3 + 1]);
            }
            this.minY = lo;
            this.maxY = hi;
        }
    }

    /** One trail's look: either the local module settings, or a connected client's synced profile. */
    private record Look(int style, int shader, int rgb, boolean rainbow, double length, double spacing, float opacity,
                        double speed) {}

    private static final class Trail {
        final ArrayDeque<Snapshot> snapshots = new ArrayDeque<>();
        Look look;
        long lastNanos, seenNanos;
        double lastX, lastY, lastZ;
        float lastYaw;
    }

    /** Trails keyed by player UUID. */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();

    /** Inverse of the world-render view matrix; capturing starts only once it has been set. */
    private static final Matrix4f VIEW_INVERSE = new Matrix4f();
    private static boolean hasView;

    /** Nesting depth of capture pauses. */
    private static int paused;

    private static GhostRecorder.Capture capture;
    private static GhostRecorder recorder;
    private static Trail capturing;

    public static void setView(Matrix4f view) {
        // endBody needs the inverse to turn recorded view-space vertices back into camera-relative
        // world space.
        VIEW_INVERSE.set(view).invert();
        hasView = true;
    }

    public static void pauseCapture(boolean pause) {
        // Clamped at 0 so an unmatched resume cannot leave the count negative and block the next
        // pause.
        paused = Math.max(0, paused + (pause ? 1 : -1));
    }

    static boolean capturePaused() {
        return paused > 0;
    }

    /** The consumers wrapped by a recorder, or the given consumers when they are not a recorder. */
    public static class_4597 unwrap(class_4597 consumers) {
        return consumers instanceof GhostRecorder recorder ? recorder.delegate : consumers;
    }

    /** The look to trail this player with, or null when this player should not trail right now. */
    private static Look lookFor(class_1657 player) {
        class_310 client = class_310.method_1551();
        AfterimageModule module = ModuleManager.get(AfterimageModule.class);
        if (player == client.field_1724) {
            // The own trail is not shown in the view mode renderBody also treats as first person.
            if (!module.isEnabled() || client.field_1690.method_31044().method_31034()) return null;
            return new Look(
                module.style.index(), module.shader.index(), module.baseColor(), module.rainbow.isOn(),
                module.length.get(), module.spacing.get(), module.opacity.floatValue() / 100f, module.speed.get()
            );
        }
        // other players' trails are only shown while the shared toggle is on
        if (!module.shared.isOn()) return null;
        BriraTecProtocol.Profile profile = BriraTecNet.profile(player.method_5667());
        if (profile == null || !profile.shareAfterimage()) return null;
        return new Look(
            profile.style(), profile.shader(), profile.rgb(), profile.rainbow(),
            profile.length(), profile.spacing(), profile.opacity(), profile.speed()
        );
    }

    /** Wraps the consumers with a recorder when this player's trail is due for a snapshot. */
    public static class_4597 beginBody(class_1297 entity, class_4597 consumers) {
        // Cleared first so a body that is skipped here cannot let endBody store the previous
        // body's capture.
        capture = null;
        capturing = null;
        if (!(entity instanceof class_1657 player) || !hasView || player.method_5767()) return consumers;
        Look look = lookFor(player);
        if (look == null) return consumers;

        long now = System.nanoTime();
        Trail trail = TRAILS.computeIfAbsent(player.method_5667(), id -> new Trail());
        trail.look = look;
        trail.seenNanos = now;
        // displacement or rotation decides whether the body is in motion, and "spacing" is the floor between captures
        double moved = Math.abs(player.method_23317() - trail.lastX) + Math.abs(player.method_23318() - trail.lastY)
            + Math.abs(player.method_23321() - trail.lastZ);
        float turned = Math.abs(class_3532.method_15393(player.method_36454() - trail.lastYaw));
        // Spacing is in milliseconds: 50 means at least 50_000_000 ns between captures.
        if (now - trail.lastNanos < (long) (look.spacing * 1.0e6)) return consumers;
        // a still body adds nothing visible: skip the capture
        if (moved < 0.02 && turned < 2.0f) return consumers;
        // The last position and yaw change only when a capture happens, so slow creeping adds up
        // until it crosses the threshold.
        trail.lastNanos = now;
        trail.lastX = player.method_23317();
        trail.lastY = player.method_23318();
        trail.lastZ = player.method_23321();
        trail.lastYaw = player.method_36454();

        capture = new GhostRecorder.Capture();
        capturing = trail;
        recorder = new GhostRecorder(consumers, capture);
        return recorder;
    }

    /** Finishes the recorder and stores the captured quads as a camera-relative snapshot. */
    public static void endBody() {
        if (recorder != null) {
            recorder.finish();
            recorder = null;
        }
        GhostRecorder.Capture recorded = capture;
        Trail trail = capturing;
        capture = null;
        capturing = null;
        // Odd leftover vertices are cut to whole quads; nothing is stored if no complete quad was
        // recorded.
        if (recorded == null || trail == null || recorded.quadVertices() == 0) return;
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        // view space -> camera-relative world space, baked once at capture time
        int count = recorded.quadVertices();
        float[] positions = new float[count * 3];
        float[] normals = new float[count * 3];
        Vector3f p = new Vector3f(), n = new Vector3f();
        for (int i = 0; i < count; i++) {
            p.set(recorded.positions[i * 3], recorded.positions[i * 3 + 1], recorded.positions[i * 3 + 2]);
            VIEW_INVERSE.transformPosition(p);
            n.set(recorded.normals[i * 3], recorded.normals[i * 3 + 1], recorded.normals[i * 3 + 2]);
            VIEW_INVERSE.transformDirection(n);
            positions[i * 3] = p.x;
            positions[i * 3 + 1] = p.y;
            positions[i * 3 + 2] = p.z;
            normals[i * 3] = n.x;
            normals[i * 3 + 1] = n.y;
            normals[i * 3 + 2] = n.z;
        }
        // The camera position at capture time is kept so draw can shift the baked positions to the
        // current camera.
        trail.snapshots.addLast(new Snapshot(positions, normals, count, camera.field_1352, camera.field_1351, camera.field_1350, System.nanoTime()));
        while (trail.snapshots.size() > MAX_SNAPSHOTS) trail.snapshots.removeFirst();
    }

    /** Draws every trailed player: own trail from the module settings, connected clients by their profile. */
    public static void renderBody(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            TRAILS.clear();
            return;
        }
        long now = System.nanoTime();
        UUID self = client.field_1724.method_5667();
        boolean firstPerson = client.field_1690.method_31044().method_31034();
        AfterimageModule module = ModuleManager.get(AfterimageModule.class);
        class_243 camera = context.camera().method_19326();
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();
        var it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Trail trail = entry.getValue();
            boolean own = entry.getKey().equals(self);
            boolean allowed = own
                ? module.isEnabled() && !firstPerson
                : module.shared.isOn() && BriraTecNet.profile(entry.getKey()) != null
                    && BriraTecNet.profile(entry.getKey()).shareAfterimage();
            // Length is in seconds: 1.5 keeps snapshots for 1.5e9 ns; a trail with no look keeps
            // none.
            long life = trail.look == null ? 0 : (long) (trail.look.length * 1.0e9);
            trail.snapshots.removeIf(s -> now - s.nanos > life);
            // A trail is also dropped after 5 s with no snapshots and no body seen, so players who
            // left do not linger in TRAILS.
            if (!allowed || (trail.snapshots.isEmpty() && now - trail.seenNanos > 5_000_000_000L)) {
                it.remove();
                continue;
            }
            if (!trail.snapshots.isEmpty()) draw(trail, matrix, camera, now);
        }
    }

    private static void draw(Trail trail, Matrix4f worldMatrix, class_243 camera, long now) {
        Look look = trail.look;
        double life = look.length * 1.0e9;
        boolean wireframe = look.style == 1;
        boolean gradient = look.shader == 2;
        boolean pulse = look.shader == 1;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LESS);
        // Depth is tested but not written, so overlapping ghosts do not hide each other; the
        // defaults are restored after drawing.
        RenderSystem.depthMask(false);
        if (wireframe) RenderSystem.disableCull();
        else RenderSystem.enableCull();

        Verts buffer = Verts.begin(
            wireframe ? class_293.class_5596.field_27377 : class_293.class_5596.field_27382,
            wireframe ? class_290.field_29337 : class_290.field_1576
        );
        // snapshot positions are relative to the camera at capture time; shift them to the current camera
        Matrix4f transform = new Matrix4f();
        Vector3f p = new Vector3f(), n = new Vector3f();
        Vector3f[] quad = {new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()};
        int index = 0;
        // index counts every snapshot, skipped ones included, so colour phase and pulse stay tied
        // to position in the trail.
        for (var it = trail.snapshots.iterator(); it.hasNext(); index++) {
            Snapshot s = it.next();
            double age = now - s.nanos;
            // skip the freshest snapshots; the newest one waits a little longer
            if (age < 15_000_000 || (!it.hasNext() && age < 40_000_000)) continue;
            // Fade falls from 1 to 0 over the trail's length: at half the length, 0.5^1.3 ≈ 0.41.
            float fade = (float) Math.pow(Math.max(0, 1.0 - age / life), 1.3);
            // pulse is an intensity multiplier into the alpha
            float alpha = look.opacity * fade * (pulse ? FxColor.pulse(look.speed, index * 0.4f) : 1.0f);
            if (alpha <= 0.01f) continue;
            // the snapshot index offsets the color phase
            int rgb = FxColor.baseColor(look.rgb, look.rainbow, look.speed, index * 0.07f);
            transform.set(worldMatrix).translate(
                (float) (s.originX - camera.field_1352),
                (float) (s.originY - camera.field_1351),
                (float) (s.originZ - camera.field_1350)
            );
            // Floored so a flat snapshot does not divide by zero in the gradient.
            float heightRange = Math.max(1.0e-4f, s.maxY - s.minY);
            // wireframe lines get a stronger alpha
            int a = Math.round(Math.min(1.0f, alpha * (wireframe ? 1.6f : 1.0f)) * 255f);
            // Vertices are read in groups of four as one quad; a trailing partial group is
            // ignored.
            for (int q = 0; q + 3 < s.vertices; q += 4) {
                n.set(s.normals[q * 3], s.normals[q * 3 + 1], s.normals[q * 3 + 2]);
                // faces light by their recorded normal (solid trail only); wireframe keeps full brightness
                float shade = wireframe ? 1.0f : 0.55f + 0.45f * Math.max(0, n.dot(LIGHT));
                for (int k = 0; k < 4; k++) {
                    int i = (q + k) * 3;
                    quad[k].set(s.positions[i], s.positions[i + 1], s.positions[i + 2]);
                }
                if (wireframe) {
                    // Each quad becomes its four edges, two line vertices each.
                    for (int k = 0; k < 4; k++) {
                        Vector3f from = quad[k], to = quad[(k + 1) % 4];
                        // gradient blends toward white with height
                        int c1 = gradient ? Theme.mix(rgb, 0xFFFFFF, 0.5f * (from.y - s.minY) / heightRange) : rgb;
                        int c2 = gradient ? Theme.mix(rgb, 0xFFFFFF, 0.5f * (to.y - s.minY) / heightRange) : rgb;
                        // line normals carry the segment direction
                        Vector3f a1 = transform.transformPosition(from, new Vector3f()), a2 = transform.transformPosition(to, new Vector3f());
                        float dx = a2.x - a1.x, dy = a2.y - a1.y, dz = a2.z - a1.z;
                        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                        // Zero-length edges are skipped because their direction cannot be
                        // normalised.
                        if (len < 1.0e-6f) continue;
                        buffer.vertex(a1.x, a1.y, a1.z).color(c1 >> 16 & 255, c1 >> 8 & 255, c1 & 255, a)
                            .normal(dx / len, dy / len, dz / len).next();
                        buffer.vertex(a2.x, a2.y, a2.z).color(c2 >> 16 & 255, c2 >> 8 & 255, c2 & 255, a)
                            .normal(dx / len, dy / len, dz / len).next();
                    }
                } else {
                    for (int k = 0; k < 4; k++) {
                        Vector3f v = quad[k];
                        // faces blend toward white with height, a little less than lines
                        int c = gradient ? Theme.mix(rgb, 0xFFFFFF, 0.45f * (v.y - s.minY) / heightRange) : rgb;
                        transform.transformPosition(v, p);
                        buffer.vertex(p.x, p.y, p.z).color(
                            Math.round(((c >> 16) & 255) * shade),
                            Math.round(((c >> 8) & 255) * shade),
                            Math.round((c & 255) * shade),
                            a
                        ).next();
                    }
                }
            }
        }

        RenderSystem.setShader(wireframe ? class_757::method_34535 : class_757::method_34540);
        if (wireframe) RenderSystem.lineWidth(1.5f);
        buffer.draw();
        RenderSystem.lineWidth(1.0f);

        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
