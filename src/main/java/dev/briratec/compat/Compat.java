package dev.briratec.compat;

import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1309;
import net.minecraft.class_155;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_742;

/**
 * Small shims over game API points, so the rest of the sources call them
 * through one place.
 */
public final class Compat {
    /**
     * Null until the first isGlint call builds it.
     */
    private static Set<class_1921> glints;

    private Compat() {
    }

    public static class_2960 id(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    public static class_2960 vanillaId(String path) {
        return new class_2960("minecraft", path);
    }

    public static float tickDelta() {
        return class_310.method_1551().method_1488();
    }

    public static float tickDelta(WorldRenderContext context) {
        return context.tickDelta();
    }

    /** Registers a HUD render callback without naming the callback's method. */
    public static void onHud(BiConsumer<class_332, Float> callback) {
        // The float tick delta is boxed to Float on every call.
        HudRenderCallback.EVENT.register((context, tickDelta) -> callback.accept(context, tickDelta));
    }

    public static class_2960 skin(class_742 player) {
        return player.method_3117();
    }

    public static boolean sameItem(class_1799 first, class_1799 second) {
        return class_1799.method_31577(first, second);
    }

    /** The user is unused here; it is part of the shim's signature. */
    public static int crossbowPullTime(class_1799 stack, class_1309 user) {
        return class_1764.method_7775(stack);
    }

    /**
     * As in crossbowPullTime, the user is ignored; the stack alone decides the result.
     */
    public static int maxUseTime(class_1799 stack, class_1309 user) {
        return stack.method_7935();
    }

    public static boolean validChar(char c) {
        return class_155.method_643(c);
    }

    /** The objective shown in the player list (display slot 0). */
    public static class_266 tabObjective(class_269 scoreboard) {
        return scoreboard.method_1189(0);
    }

    /** Whether the layer is one of the glint render layers; the set is built lazily. */
    public static boolean isGlint(class_1921 layer) {
        if (glints == null) {
            // Set.of throws on duplicate elements, so these seven calls must return distinct
            // layers or the first isGlint call fails.
            glints = Set.of(class_1921.method_27948(), class_1921.method_27949(),
                    class_1921.method_30676(), class_1921.method_23590(),
                    class_1921.method_29706(), class_1921.method_23591(), class_1921.method_29707());
        }
        return glints.contains(layer);
    }
}
