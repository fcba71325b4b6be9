/*
 * Free-camera controller. activate places a new FreeCamEntity at the player's eye height, stores
 * the player, world, input and chunk-culling flag, and switches the client's camera to that
 * entity; deactivate restores all of them and clears the fields. A non-null camera is the only
 * active flag, and tick drops free-cam as soon as the client's player or world object differs from
 * the stored one. rotate applies mouse deltas, while onFrame turns held keys into a smoothed
 * velocity each rendered frame and keeps the camera inside a sphere around the player.
 */
package dev.briratec.module.impl.unsafe;

import dev.briratec.module.Category;
import dev.briratec.setting.KeySetting;
import dev.briratec.setting.NumberSetting;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_743;
import net.minecraft.class_744;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/*
 * Free cam: while active the client's camera entity becomes a client-only dummy
 * that flies freely. The player underneath stops moving (its input is replaced
 * with an empty one) until the camera is handed back.
 */
public final class FreeCamModule extends dev.briratec.module.Module {
    public final KeySetting key = add(new KeySetting("key", GLFW.GLFW_KEY_F6));
    public final NumberSetting speed = add(new NumberSetting("speed", 10.0, 1.0, 40.0, 0.5, ""));
    public final NumberSetting sensitivity = add(new NumberSetting("sensitivity", 1.0, 0.2, 3.0, 0.1, "x"));
    public final NumberSetting maxDistance = add(new NumberSetting("max_distance", 96.0, 16.0, 256.0, 8.0, ""));
    public final NumberSetting smoothness = add(new NumberSetting("smoothness", 0.6, 0.0, 0.95, 0.05, ""));

    private FreeCamEntity camera;
    private class_746 player;
    private class_638 world;
    private class_744 savedInput;
    private boolean savedChunkCulling;

    private class_243 velocity = class_243.field_1353;
    private long lastNanos;

    public FreeCamModule() {
        super("freecam", Category.UNSAFE, true, false);
    }

    @Override
    public KeySetting toggleKey() {
        return key;
    }

    @Override
    public void onToggleKey() {
        // The key does nothing while the module is disabled; when enabled it flips free-cam on and
        // off without disabling the module.
        if (!isEnabled()) return;
        if (isActive()) deactivate();
        else activate();
    }

    public boolean isActive() {
        return camera != null;
    }

    @Override
    protected void onDisable() {
        // deactivate returns at once when no camera exists, so disabling is harmless when free-cam
        // was never started.
        deactivate();
    }

    private void activate() {
        class_310 client = class_310.method_1551();
        // With no player or world there is nothing to anchor to, so activation does nothing and
        // isActive stays false.
        if (client.field_1724 == null || client.field_1687 == null) return;

        player = client.field_1724;
        world = client.field_1687;
        camera = new FreeCamEntity(world);
        // The camera is placed EYE_HEIGHT below the player's eye so its own eye lands there, e.g.
        // eyeY 65.62 puts the camera at y 64.0.
        double eyeY = player.method_23318() + player.method_5751();
        camera.method_5808(player.method_23317(), eyeY - FreeCamEntity.EYE_HEIGHT, player.method_23321(), player.method_36454(), player.method_36455());
        syncPrevious();
        // The original input is kept so deactivate can hand it back; the fresh one stops the
        // player walking while keys drive the camera.
        savedInput = player.field_3913;
        player.field_3913 = new class_744();
        player.method_5728(false);

        // Chunk culling stays off while the camera is detached from the player.
        savedChunkCulling = client.field_1730;
        client.field_1730 = false;

        // The camera switch comes after every value deactivate restores has been saved; lastNanos
        // 0 makes the first onFrame only record a timestamp.
        client.method_1504(camera);
        velocity = class_243.field_1353;
        lastNanos = 0;
    }

    private void deactivate() {
        if (camera == null) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.method_1504(client.field_1724);
            // The saved input goes back only to the same player object; if savedInput is null, a
            // new class_743 built from the options is used instead.
            if (client.field_1724 == player) {
                player.field_3913 = savedInput != null ? savedInput : new class_743(client.field_1690);
            }
        }
        // The culling flag is restored even when no player exists, and clearing camera turns
        // isActive false.
        client.field_1730 = savedChunkCulling;
        camera = null;
        player = null;
        world = null;
        savedInput = null;
    }

    public void tick() {
        if (camera == null) return;
        class_310 client = class_310.method_1551();
        // Anything that recreates the player or reloads the world must not leave
        // a dangling camera pointing at dead state.
        if (client.field_1724 != player || client.field_1687 != world) deactivate();
    }

    /** Mouse-look, scaled by the sensitivity setting. */
    public void rotate(double deltaYaw, double deltaPitch) {
        if (camera == null) return;
        // Sensitivity scales both axes, e.g. 1.5 turns a 10 degree delta into 15; the previous yaw
        // and pitch are set equal so the turn shows without lag.
        double factor = sensitivity.get().doubleValue();
        camera.method_5872(deltaYaw * factor, deltaPitch * factor);
        camera.field_5982 = camera.method_36454();
        camera.field_6004 = camera.method_36455();
    }

    /** Drives movement from raw key state, once per rendered frame, in real time. */
    public void onFrame() {
        if (camera == null) return;
        long now = System.nanoTime();
        // dt is in seconds and capped at 0.1, so a long stall moves the camera at most 0.1 s
        // worth; a 16.7 ms frame gives about 0.0167.
        float dt = lastNanos == 0 ? 0f : Math.min((now - lastNanos) / 1_000_000_000f, 0.1f);
        lastNanos = now;
        if (dt <= 0f) return;

        class_310 client = class_310.method_1551();
        class_315 options = client.field_1690;
        // While a screen is open every axis reads zero, so velocity just decays toward zero
        // through the smoothing below.
        boolean chatOpen = client.field_1755 != null;

        double forward = chatOpen ? 0 : axis(options.field_1894.method_1434(), options.field_1881.method_1434());
        double strafe = chatOpen ? 0 : axis(options.field_1913.method_1434(), options.field_1849.method_1434());
        double rise = chatOpen ? 0 : axis(options.field_1903.method_1434(), options.field_1832.method_1434());
        // Holding that key doubles the cruise speed, e.g. speed 10 becomes 20 per second.
        double boost = (!chatOpen && options.field_1867.method_1434()) ? 2.0 : 1.0;
        double cruise = speed.get().doubleValue() * boost;

        // Horizontal movement follows the yaw only; vertical comes from jump/sneak.
        double yaw = Math.toRadians(camera.method_36454());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // The input is rotated by yaw: at yaw 0 forward maps to +z and strafe to +x, at yaw 90
        // degrees forward maps to -x.
        class_243 wanted = new class_243(strafe * cos - forward * sin, rise, forward * cos + strafe * sin);
        // Only vectors longer than 1 are rescaled, so forward plus strafe plus rise (length about
        // 1.73) flies no faster than one key.
        if (wanted.method_1027() > 1) wanted = wanted.method_1029();
        wanted = wanted.method_1021(cruise);

        // The approach rate runs from 30 at smoothness 0 down to 3.875 at 0.95; the default 0.6
        // gives 13.5.
        double time = class_3532.method_16436(smoothness.get().doubleValue(), 30.0, 2.5);
        // Exponential blending keeps the feel independent of frame rate: rate 30 with dt 0.0167
        // gives a blend of about 0.39, moving velocity 39% of the way toward wanted.
        double blend = 1.0 - Math.exp(-time * dt);
        velocity = velocity.method_1019(wanted.method_1020(velocity).method_1021(blend));

        class_243 next = camera.method_19538().method_1019(velocity.method_1021(dt));
        class_243 anchor = player.method_33571().method_1023(0.0, FreeCamEntity.EYE_HEIGHT, 0.0);
        class_243 offset = next.method_1020(anchor);
        double max = maxDistance.get().doubleValue();
        // Squared lengths are compared to skip a square root; past the limit the camera is put
        // back on the sphere of radius max and velocity is zeroed so it stops pushing outward.
        if (offset.method_1027() > max * max) {
            next = anchor.method_1019(offset.method_1029().method_1021(max));
            velocity = class_243.field_1353;
        }
        camera.method_5814(next.field_1352, next.field_1351, next.field_1350);
        // The position was set directly, so the previous fields must follow or the frame would
        // interpolate from the old spot.
        syncPrevious();
    }

    // The camera is moved directly, so its "last" fields are resynced to keep it
    // from interpolating between an old position and the new one.
    private void syncPrevious() {
        camera.field_6014 = camera.field_6038 = camera.method_23317();
        camera.field_6036 = camera.field_5971 = camera.method_23318();
        camera.field_5969 = camera.field_5989 = camera.method_23321();
        camera.field_5982 = camera.method_36454();
        camera.field_6004 = camera.method_36455();
    }

    private static double axis(boolean positive, boolean negative) {
        // Yields 1, -1, or 0 when both or neither key is held.
        return (positive ? 1 : 0) - (negative ? 1 : 0);
    }
}
