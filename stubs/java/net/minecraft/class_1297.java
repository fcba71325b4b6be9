/* Stand-in for Minecraft's Entity (anything in the world that moves), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;


import net.minecraft.server.MinecraftServer;

/**
 * An entity: position (and the previous tick's), rotation and a box from its type's size. The
 * host moves it with {@link #method_5808} / {@link #method_5814} and sets the plain state fields.
 */
public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final class_1299<?> type;
    private final class_1937 world;
    private final float standingEyeHeight;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public boolean field_5960;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public double field_6038;
    public double field_5971;
    public double field_5989;
    public float field_5982;
    public float field_6004;
    public float field_6017;

    // Host state, set by the example and the tests.
    public UUID uuid = UUID.randomUUID();
    public class_2561 name;
    public boolean onGround = true;
    public boolean touchingWater;
    public boolean sprinting;
    public boolean sneaking;
    public boolean invisible;
    public boolean removed;
    public class_1297 vehicle;
    public final List<class_1297> passengers = new ArrayList<>();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        // The name is a literal of the type's id, whereas Minecraft's default entity name is the
        // type's translatable name, so here it is never translated.
        this.name = class_2561.method_43470(type.id());
        this.standingEyeHeight = method_18378(null, new class_4048(type.width(), type.height()));
    }

    protected float method_18378(class_4050 pose, class_4048 dimensions) {
        return dimensions.height() * 0.85F;
    }

    protected void method_5693() {
    }

    protected void method_5749(class_2487 nbt) {
    }

    protected void method_5652(class_2487 nbt) {
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world.server();
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /** Sets the position and rotation, the previous tick's included. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.field_6014 = this.field_6038 = x;
        this.field_6036 = this.field_5971 = y;
        this.field_5969 = this.field_5989 = z;
        this.yaw = this.field_5982 = yaw;
        this.pitch = this.field_6004 = pitch;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Turns by a mouse movement: 0.15 degrees a unit, pitch held within +-90. */
    public void method_5872(double deltaYaw, double deltaPitch) {
        // Only the current yaw and pitch turn here, whereas Minecraft also turns the previous
        // tick's yaw and pitch by the same amounts.
        yaw += (float) deltaYaw * 0.15F;
        pitch = class_3532.method_15363(pitch + (float) deltaPitch * 0.15F, -90.0F, 90.0F);
    }

    /** Starts a new tick: the current position and rotation become the previous ones. */
    public void tickMovement() {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta,
                field_5969 + (z - field_5969) * tickDelta);
    }

    public float method_5751() {
        return standingEyeHeight;
    }

    public class_243 method_33571() {
        return new class_243(x, y + standingEyeHeight, z);
    }

    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1019(new class_243(0, standingEyeHeight, 0));
    }

    /** The look direction: yaw 0 faces +z, positive pitch looks down. */
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored and the current yaw and pitch are used, whereas Minecraft
        // interpolates them from the previous tick's values.
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    /** The first block the look ray meets within the distance, else a miss at the ray's end. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // includeFluids is ignored here, whereas in Minecraft a true value lets fluids stop the
        // ray.
        class_243 start = method_5836(tickDelta);
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.raycast(start, end);
    }

    public float method_17682() {
        return type.height();
    }

    public class_238 method_5829() {
        double half = type.width() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public class_2561 method_5477() {
        return name;
    }

    public class_2561 method_5476() {
        // Gives the bare name, without the team decoration and hover event that Minecraft's
        // display name adds.
        return name;
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5799() {
        return touchingWater;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5626(class_1297 passenger) {
        return passengers.contains(passenger);
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_21751() {
        return sneaking;
    }

    public boolean method_5767() {
        return invisible;
    }
}
