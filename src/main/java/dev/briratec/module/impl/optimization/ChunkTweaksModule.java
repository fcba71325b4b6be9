/*
 * Tells callers whether a block entity, or a sign's text, lies beyond an adjustable distance from
 * the render camera, and so can be culled; both checks answer false while the module is inactive.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.NumberSetting;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;

/** Block-entity and sign-text distance culling. */
public final class ChunkTweaksModule extends OptimizationModule {
    public final NumberSetting blockEntityDistance = add(new NumberSetting(
            "block_entity_distance", 48.0, 16.0, 64.0, 4.0, ""));
    public final NumberSetting signTextDistance = add(new NumberSetting(
            "sign_text_distance", 24.0, 8.0, 64.0, 4.0, ""));

    public ChunkTweaksModule() {
        super("chunk_tweaks", false);
    }

    /**
     * Squared distance from the camera position to the block's centre, which avoids a square root.
     */
    private static double distanceSq(class_2338 pos) {
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        return camera.method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    public boolean cullsBlockEntity(class_2338 pos) {
        double max = blockEntityDistance.get().doubleValue();
        // Compares squared values: with the default 48, a block is culled beyond a squared
        // distance of 2304; active() is tested first, so the camera is only queried while active.
        return active() && distanceSq(pos) > max * max;
    }

    public boolean cullsSignText(class_2338 pos) {
        double max = signTextDistance.get().doubleValue();
        return active() && distanceSq(pos) > max * max;
    }
}
