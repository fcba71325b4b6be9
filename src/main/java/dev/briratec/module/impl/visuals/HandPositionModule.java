/*
 * Keeps two HandTransform objects, one per arm, looked up by current and saved under a nested
 * transforms then hands object keyed by side name. SIDES and transforms share indexes, so index 0
 * is written and read as right and index 1 as left. Loading overwrites only the sides present in
 * the saved data.
 */
package dev.briratec.module.impl.visuals;

import com.google.gson.JsonObject;

import dev.briratec.hud.hands.HandTransform;
import dev.briratec.module.Category;
import dev.briratec.module.Module;

import net.minecraft.class_1306;

/**
 * Repositions and rescales each held arm, with one transform per side.
 */
public final class HandPositionModule extends Module {
    private static final String PROFILE = "hands";
    private static final String[] SIDES = {"right", "left"};

    private final HandTransform[] transforms = {new HandTransform(), new HandTransform()};

    public HandPositionModule() {
        super("hand_position", Category.VISUALS, true, true);
    }

    public HandTransform current(class_1306 arm) {
        // field_6183 maps to slot 0, stored as right; any other arm value, null included, falls to
        // slot 1.
        return transforms[arm == class_1306.field_6183 ? 0 : 1];
    }

    @Override
    public void writeExtra(JsonObject data) {
        JsonObject profile = new JsonObject();
        for (int s = 0; s < SIDES.length; s++) {
            profile.add(SIDES[s], transforms[s].toJson());
        }
        JsonObject root = new JsonObject();
        root.add(PROFILE, profile);
        data.add("transforms", root);
    }

    @Override
    public void resetExtra() {
        for (HandTransform t : transforms) {
            // Resets each transform in place, so objects already returned by current stay the live
            // ones.
            t.reset();
        }
    }

    @Override
    public void readExtra(JsonObject data) {
        if (!data.has("transforms") || !data.get("transforms").isJsonObject()) {
            return;
        }
        JsonObject root = data.getAsJsonObject("transforms");
        if (!root.has(PROFILE)) {
            return;
        }
        JsonObject profile = root.getAsJsonObject(PROFILE);
        for (int s = 0; s < SIDES.length; s++) {
            if (profile.has(SIDES[s])) {
                transforms[s].fromJson(profile.getAsJsonObject(SIDES[s]));
            }
        }
    }
}
