/* Stand-in for Minecraft's Camera (where the world is seen from), written from the mod's calls. */
package net.minecraft;

import org.joml.Quaternionf;


public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();

    /** Host: follows the entity's eyes for this frame. */
    public void update(class_1297 focused, float tickDelta) {
        pos = focused.method_5836(tickDelta);
        yaw = focused.method_36454();
        pitch = focused.method_36455();
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0.0F);
    }

    public class_243 method_19326() {
        return pos;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
