/*
 * Holds one hand's offset and uniform scale, and clamps every value to fixed ranges on each edit
 * and on load. Each edit method also calls ConfigManager.markDirty(). While a hand is drawn, apply
 * pushes the values onto the matrix stack. toJson and fromJson round-trip the four fields as
 * floats.
 */
package dev.briratec.hud.hands;

import com.google.gson.JsonObject;

import dev.briratec.config.ConfigManager;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_4587;

/**
 * A uniform scale plus a 3D offset, applied to one hand about a fixed pivot.
 */
public final class HandTransform {
    // Scale pivot in the first-person view matrix.
    public static final float PIVOT_X = 0.56f, PIVOT_Y = -0.52f, PIVOT_Z = -0.72f;
    /**
     * x and y share the symmetric range of plus or minus MAX_OFFSET, while z has its own
     * asymmetric range from -0.90 to 0.45.
     */
    public static final float MAX_OFFSET = 1.2f, MIN_Z = -0.90f, MAX_Z = 0.45f;
    /**
     * Scale is multiplicative, so its limits bound the product rather than any single step.
     */
    public static final float MIN_SCALE = 0.3f, MAX_SCALE = 2.5f;

    private float x, y, z;
    private float scale = 1f;

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }
    public float scale() { return scale; }

    /**
     * apply relies on this to skip all matrix work. Exact float comparison matches the literal
     * values that the field initialisers and reset write.
     */
    public boolean isDefault() { return x == 0f && y == 0f && z == 0f && scale == 1f; }

    public void move(float dx, float dy) {
        x = Anim.clamp(x + dx, -MAX_OFFSET, MAX_OFFSET);
        y = Anim.clamp(y + dy, -MAX_OFFSET, MAX_OFFSET);
        ConfigManager.markDirty();
    }

    public void moveDepth(float dz) {
        z = Anim.clamp(z + dz, MIN_Z, MAX_Z);
        ConfigManager.markDirty();
    }

    /**
     * Factors compound and are then clamped: for example, 2.0 times 1.5 gives 3.0, which is stored
     * as 2.5.
     */
    public void scaleBy(float factor) {
        scale = Anim.clamp(scale * factor, MIN_SCALE, MAX_SCALE);
        ConfigManager.markDirty();
    }

    public void reset() {
        x = 0f; y = 0f; z = 0f; scale = 1f;
        ConfigManager.markDirty();
    }

    /** Apply the transform for a hand. {@code side} mirrors the pivot's x for the hand being drawn. */
    public void apply(class_4587 matrices, float side) {
        if (isDefault()) return;
        matrices.method_46416(x, y, z);
        if (scale != 1f) {
            // With side -1 the pivot x becomes -0.56, which mirrors the pivot for the opposite
            // hand.
            float px = side * PIVOT_X;
            // Moving to the pivot, scaling, then moving back makes the pivot the fixed point of
            // the scale. Reordering these three calls would shift the hand as well as resize it.
            matrices.method_46416(px, PIVOT_Y, PIVOT_Z);
            matrices.method_22905(scale, scale, scale);
            matrices.method_46416(-px, -PIVOT_Y, -PIVOT_Z);
        }
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("z", z);
        o.addProperty("scale", scale);
        return o;
    }

    /**
     * Loaded values pass through the same clamps as live edits. Unlike the edit methods, this does
     * not mark the config dirty.
     */
    public void fromJson(JsonObject o) {
        x = Anim.clamp(o.get("x").getAsFloat(), -MAX_OFFSET, MAX_OFFSET);
        y = Anim.clamp(o.get("y").getAsFloat(), -MAX_OFFSET, MAX_OFFSET);
        z = Anim.clamp(o.get("z").getAsFloat(), MIN_Z, MAX_Z);
        scale = Anim.clamp(o.get("scale").getAsFloat(), MIN_SCALE, MAX_SCALE);
    }
}
