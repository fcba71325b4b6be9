package dev.briratec.module;

import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.settings.PhraseWheelModule;

/**
 * Keeps UNSAFE and Phrase Wheel modules inert while the branding display name
 * differs from "BriraTec", and fires their lifecycle hooks when that state flips.
 */
public final class BrandLock {
    /**
     * Last lock state handled by tick(). It starts false, so the hooks fire on the first tick that
     * finds the lock on.
     */
    private static boolean applied;

    private BrandLock() {}

    public static boolean locked() {
        return !"BriraTec".equals(ModuleManager.get(BrandingModule.class).displayName());
    }

    public static boolean affects(Module module) {
        return module.category() == Category.UNSAFE || module instanceof PhraseWheelModule;
    }

    public static boolean blocks(Module module) {
        return affects(module) && locked();
    }

    public static void tick() {
        boolean now = locked();
        if (now == applied) {
            return;
        }
        applied = now;
        for (Module module : ModuleManager.all()) {
            if (affects(module) && module.isSwitchedOn()) {
                // Only switched-on modules get hooks. Their stored switch is kept, so unlocking
                // enables them again.
                if (now) module.onDisable();
                else module.onEnable();
            }
        }
    }
}
