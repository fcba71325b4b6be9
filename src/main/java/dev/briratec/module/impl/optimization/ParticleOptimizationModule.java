/*
 * Decides whether a new particle is dropped, testing in order a total-count cap, a random density
 * cut and a distance from the camera.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.NumberSetting;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_703;

public final class ParticleOptimizationModule extends OptimizationModule {
    public final NumberSetting maxParticles = add(new NumberSetting("max_particles", 4000D, 500D, 16000D, 250D, ""));
    public final NumberSetting distance = add(new NumberSetting("distance", 48D, 8D, 128D, 4D, ""));
    public final NumberSetting density = add(new NumberSetting("density", 100D, 10D, 100D, 5D, "%"));

    public ParticleOptimizationModule() {
        super("particle_optimization", false);
    }

    public boolean rejects(class_703 particle, int currentCount) {
        if (!active()) return false;
        if (currentCount >= maxParticles.get().doubleValue()) return true;
        float keep = density.floatValue() / 100F;
        // At density 100 keep is 1 and no random number is drawn; at 70 about 30 percent of the
        // particles that passed the cap are rejected.
        if (keep < 1F && ThreadLocalRandom.current().nextFloat() > keep) return true;
        class_238 box = particle.method_3064();
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        double max = distance.get().doubleValue();
        // The box's method_1005 point is compared against max squared; the default 48 gives 2304.
        return box.method_1005().method_1025(camera) > max * max;
    }
}
