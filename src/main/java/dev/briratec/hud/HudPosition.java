package dev.briratec.hud;

import com.google.gson.JsonObject;

import dev.briratec.config.ConfigManager;
import dev.briratec.ui.anim.Anim;

/**
 * A HUD element's user-chosen placement. The position is stored as the top-left corner as a
 * fraction of the free space on screen (screen size minus element size), so it stays correct
 * across resolution and GUI-scale changes. Until the user places the element, the default
 * placement is used.
 */
public final class HudPosition {
    public static final float MIN_SCALE = 0.5F;
    public static final float MAX_SCALE = 2.0F;

    /**
     * Shared result buffer for resolve, overwritten on every call.
     */
    private final float[] resolved = new float[2];

    private boolean custom;
    private float fractionX;
    private float fractionY;
    private float scale = 1.0F;

    public boolean isCustom() {
        return custom;
    }

    public boolean isModified() {
        return custom || scale != 1.0F;
    }

    public float scale() {
        return scale;
    }

    public void setScale(float value) {
        float clamped = Anim.clamp(value, MIN_SCALE, MAX_SCALE);
        // For example, 1.01 becomes exactly 1.0, keeping isModified false and the unscaled draw
        // path.
        scale = Math.abs(clamped - 1.0F) < 0.02F ? 1.0F : clamped; // snap near 100%
        ConfigManager.markDirty();
    }

    /**
     * Resolves the top-left corner in screen pixels. Returns a reused array — copy the values
     * if they must outlive the next call.
     */
    public float[] resolve(int screenW, int screenH, float width, float height, float defaultX, float defaultY) {
        // An element larger than the screen gets zero free space and is pinned at 0 on that axis.
        float freeW = Math.max(0.0F, screenW - width);
        float freeH = Math.max(0.0F, screenH - height);

        if (!custom) {
            resolved[0] = Anim.clamp(defaultX, 0.0F, freeW);
            resolved[1] = Anim.clamp(defaultY, 0.0F, freeH);
        } else {
            // For example, fraction 0.5 on a 1920 wide screen with a 200 wide element gives x =
            // 860.
            resolved[0] = fractionX * freeW;
            resolved[1] = fractionY * freeH;
        }

        return resolved;
    }

    /** Commits a dragged top-left corner as the element's custom position. */
    public void set(int screenW, int screenH, float width, float height, float x, float y) {
        // At least 1 so an element filling the screen can't divide by zero.
        float freeW = Math.max(1.0F, screenW - width);
        float freeH = Math.max(1.0F, screenH - height);
        custom = true;
        fractionX = Anim.clamp01(x / freeW);
        fractionY = Anim.clamp01(y / freeH);
        ConfigManager.markDirty();
    }

    public void reset() {
        // Marks the config dirty only when something actually changes.
        if (isModified()) {
            custom = false;
            scale = 1.0F;
            ConfigManager.markDirty();
        }
    }

    public void write(JsonObject data) {
        // Defaults write nothing, and read leaves current values alone when a key is absent.
        if (custom) {
            JsonObject position = new JsonObject();
            position.addProperty("x", fractionX);
            position.addProperty("y", fractionY);
            data.add("position", position);
        }

        if (scale != 1.0F) {
            data.addProperty("scale", scale);
        }
    }

    public void read(JsonObject data) {
        if (data.has("position") && data.get("position").isJsonObject()) {
            JsonObject position = data.getAsJsonObject("position");
            // Clamped so a hand-edited file can't push the element off-screen.
            fractionX = Anim.clamp01(position.get("x").getAsFloat());
            fractionY = Anim.clamp01(position.get("y").getAsFloat());
            custom = true;
        }

        if (data.has("scale")) {
            scale = Anim.clamp(data.get("scale").getAsFloat(), MIN_SCALE, MAX_SCALE);
        }
    }
}
