/*
 * Animates camera distance when switching perspective. onSetPerspective receives each requested
 * change and returns true to hold back a switch to a method_31034 perspective. distanceFactor is
 * polled every frame: it eases distance toward 0 while that switch is pending and toward 1
 * otherwise, and once the distance is small it applies field_26664 through apply. apply sets
 * bypass, so the change it makes re-enters onSetPerspective and passes straight through with
 * false.
 */
package dev.briratec.render.anim;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AnimationModule;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_315;
import net.minecraft.class_5498;

public final class PerspectiveAnimation {

    private static final FrameClock CLOCK = new FrameClock();

    private static float distance = 1f;
    private static boolean returningToFirstPerson;
    private static boolean bypass;
    private static class_315 options;

    private PerspectiveAnimation() {
    }

    /**
     * Stores the options reference so distanceFactor can later apply the held-back perspective.
     */
    public static boolean onSetPerspective(class_315 optionsRef, class_5498 next) {
        options = optionsRef;
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        if (bypass || !module.animates(module.perspective)) {
            returningToFirstPerson = false;
            return false;
        }

        class_5498 current = optionsRef.method_31044();
        // Switching to first person is held back until the camera has zoomed in
        if (next.method_31034() && !current.method_31034()) {
            // A second request while the zoom-in is still running applies the perspective at once,
            // with distance reset to 0.
            if (returningToFirstPerson) {
                returningToFirstPerson = false;
                distance = 0f;
                apply(class_5498.field_26664);
            } else {
                returningToFirstPerson = true;
            }
            return true;
        }
        if (!next.method_31034() && next != current) {
            returningToFirstPerson = false;
            // Moving to another perspective without method_31034 starts the distance from 0, so
            // the camera zooms out.
            distance = 0f;
        }
        return false;
    }

    public static double distanceFactor() {
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        float dt = CLOCK.tick();

        if (!module.animates(module.perspective)) {
            distance = 1f;
            // If the animation is turned off mid-transition, the held-back perspective is applied
            // at once so it is not lost.
            if (returningToFirstPerson) {
                returningToFirstPerson = false;
                apply(class_5498.field_26664);
            }
            return 1d;
        }

        float target = returningToFirstPerson ? 0f : 1f;
        distance = Anim.approach(distance, target, 9f * module.speedFactor(), dt);
        if (returningToFirstPerson && distance < 0.05f) {
            returningToFirstPerson = false;
            apply(class_5498.field_26664);
        }
        // Floored at 0.02 so the factor never reaches zero.
        return Math.max(0.02f, Anim.easeOutCubic(distance));
    }

    private static void apply(class_5498 perspective) {
        if (options == null) {
            return;
        }
        // The flag stays set only for the duration of method_31043, and finally clears it even if
        // that call throws.
        bypass = true;
        try {
            options.method_31043(perspective);
        } finally {
            bypass = false;
        }
    }

}
