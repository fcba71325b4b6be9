package dev.briratec.module.impl.optimization;

import dev.briratec.module.Category;

/**
 * Base for optimization modules. {@code active()} combines the enable state with the global
 * suspension flag.
 */
public abstract class OptimizationModule extends dev.briratec.module.Module {
    /**
     * This flag is shared by every optimization module, so setting it pauses them all without
     * changing their enabled state.
     */
    private static boolean suspended;

    protected OptimizationModule(String id, boolean enabledByDefault) {
        super(id, Category.OPTIMIZATION, true, enabledByDefault);
    }

    public final boolean active() {
        return isEnabled() && !suspended;
    }

    public static void setSuspended(boolean value) {
        suspended = value;
    }

    public static boolean suspended() {
        return suspended;
    }
}
