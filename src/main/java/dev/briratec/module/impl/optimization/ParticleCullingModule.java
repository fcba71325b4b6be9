package dev.briratec.module.impl.optimization;

import net.minecraft.class_238;
import net.minecraft.class_4604;
import net.minecraft.class_703;

/**
 * Culls particles whose slightly inflated bounding box lies outside the last supplied camera frustum.
 */
public final class ParticleCullingModule extends OptimizationModule {
    private static class_4604 frustum;

    public ParticleCullingModule() {
        super("particle_culling", true);
    }

    public static void setFrustum(class_4604 value) {
        frustum = value;
    }

    public boolean culls(class_703 particle) {
        // Nothing is culled until a frustum has been supplied.
        if (!active() || frustum == null) return false;
        // Inflating the box by 0.6 keeps particles near the frustum edge from being culled too
        // early.
        class_238 box = particle.method_3064().method_1014(0.6D);
        return !frustum.method_23093(box);
    }
}
