/*
 * Lowers the frame-rate cap given by the caller while the window is minimized or unfocused, and
 * never raises it above that value.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.NumberSetting;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/** Caps the render rate while the window is unfocused or minimized. */
public final class DynamicFpsModule extends OptimizationModule {
    public final NumberSetting unfocusedFps = add(new NumberSetting("unfocused_fps", 15, 1, 60, 1, ""));
    public final NumberSetting minimizedFps = add(new NumberSetting("minimized_fps", 1, 1, 30, 1, ""));

    public DynamicFpsModule() {
        super("dynamic_fps", true);
    }

    /**
     * Minimized is checked before focus, so a minimized window gets minimizedFps even though it is
     * also unfocused; vanilla 120 while minimized at 1 returns 1, while vanilla 10 with unfocused
     * 15 stays 10.
     */
    public int limit(int vanilla) {
        if (!active()) return vanilla;
        class_310 client = class_310.method_1551();
        long handle = client.method_22683().method_4490();
        if (GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE) {
            return Math.min(vanilla, (int) Math.round(minimizedFps.get().doubleValue()));
        }
        if (!client.method_1569()) {
            return Math.min(vanilla, (int) Math.round(unfocusedFps.get().doubleValue()));
        }
        return vanilla;
    }
}
