package dev.briratec.module.impl.unsafe;

import dev.briratec.module.Category;
import dev.briratec.setting.ModeSetting;
import dev.briratec.ui.anim.Anim;

/*
 * Full bright raises the light-map brightness factor, fading in and out and
 * between intensities smoothly.
 */
public final class FullbrightModule extends dev.briratec.module.Module {
    public final ModeSetting intensity = add(new ModeSetting("intensity", 1, "soft", "medium", "strong"));

    private float strength;
    private float shownBoost = boostFor(1);
    private long lastNanos;

    public FullbrightModule() {
        super("fullbright", Category.UNSAFE, true, false);
    }

    // Brightness target for each intensity mode.
    private static float boostFor(int mode) {
        return switch (mode) {
            case 0 -> 2.2f;
            case 1 -> 4.0f;
            default -> 7.5f;
        };
    }

    private void tick() {
        long now = System.nanoTime();
        float dt = lastNanos == 0L ? 0f : Math.min((now - lastNanos) / 1_000_000_000f, 0.1f);
        lastNanos = now;
        strength = Anim.approach(strength, isEnabled() ? 1f : 0f, 4.5f, dt);
        shownBoost = Anim.approach(shownBoost, boostFor(intensity.index()), 5f, dt);
    }

    public boolean isAnimating() {
        tick();
        float rest = isEnabled() ? 1f : 0f;
        return strength != rest || (strength > 0f && shownBoost != boostFor(intensity.index()));
    }

    /** Blends the vanilla brightness toward the boost by the current strength; never lowers it. */
    public float apply(float vanillaFactor) {
        if (strength <= 0f) return vanillaFactor;
        return Anim.lerp(vanillaFactor, Math.max(vanillaFactor, shownBoost), strength);
    }
}
