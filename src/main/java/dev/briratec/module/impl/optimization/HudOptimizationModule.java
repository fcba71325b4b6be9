/*
 * Turns the configured HUD update rate, in frames per second, into a time interval.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.NumberSetting;

public final class HudOptimizationModule extends OptimizationModule {
    public final NumberSetting updateRate = add(new NumberSetting("update_rate", 60D, 20D, 144D, 4D, " FPS"));

    public HudOptimizationModule() {
        super("hud_optimization", false);
    }

    /** Update interval in nanoseconds for the configured rate. */
    public long intervalNanos() {
        // At the default 60 this gives 16,666,666 ns after truncation; the minimum of 20 keeps the
        // divisor non-zero.
        return (long) (1_000_000_000D / updateRate.get().doubleValue());
    }
}
