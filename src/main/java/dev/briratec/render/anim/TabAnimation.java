/*
 * Fades and scales the player list when it appears and disappears. renderShown wraps drawing
 * whenever the list is drawn normally, and it sets shownThisFrame. afterVanillaTab must run later
 * in the same frame. It clears that flag, and if renderShown was not called, it redraws the list
 * itself through hud.method_1919 while progress falls toward 0. The shared progress value and
 * frame clock link the fade-in and fade-out.
 */
package dev.briratec.render.anim;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.compat.Compat;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AnimationModule;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;

public final class TabAnimation {

    private static final FrameClock CLOCK = new FrameClock();

    private static float progress;
    private static boolean shownThisFrame;

    private TabAnimation() {
    }

    public static void renderShown(class_332 ctx, Runnable draw) {
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        shownThisFrame = true;
        if (!module.animates(module.tab)) {
            progress = 1f;
            draw.run();
            return;
        }
        progress = Anim.approach(progress, 1f, 12f * module.speedFactor(), CLOCK.tick());
        drawWithTransform(ctx, draw);
    }

    public static void afterVanillaTab(class_332 ctx, class_355 hud, int screenWidth) {
        boolean vanillaDrew = shownThisFrame;
        shownThisFrame = false;
        if (vanillaDrew) {
            return;
        }

        // The tab key was released: keep drawing the list while it fades out
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        class_310 mc = class_310.method_1551();
        if (!module.animates(module.tab) || mc.field_1687 == null) {
            progress = 0f;
            // Ticks the clock anyway, so the next measured interval spans one frame rather than
            // the whole time the animation was off.
            CLOCK.tick();
            return;
        }

        progress = Anim.approach(progress, 0f, 14f * module.speedFactor(), CLOCK.tick());
        // Once faded out, the list is no longer drawn.
        if (progress <= 0.01f) {
            return;
        }
        class_269 scoreboard = mc.field_1687.method_8428();
        class_266 objective = Compat.tabObjective(scoreboard);
        drawWithTransform(ctx, () -> hud.method_1919(ctx, screenWidth, scoreboard, objective));
    }

    private static void drawWithTransform(class_332 ctx, Runnable draw) {
        float eased = Anim.easeOutCubic(progress);
        if (eased >= 0.999f) {
            draw.run();
            return;
        }

        // Scale around the horizontal centre of the screen
        float centerX = ctx.method_51421() / 2f;
        // Scale runs from 0.94 up to 1, and the list is raised up to 14 px. At eased 0.5 that is
        // 0.97 and 7 px.
        float scale = 0.94f + 0.06f * eased;
        ctx.method_51448().method_22903();
        // Translating to the centre, scaling, then translating back scales about x = centerX
        // rather than the left edge.
        ctx.method_51448().method_46416(centerX, (1f - eased) * -14f, 0f);
        ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51448().method_46416(-centerX, 0f, 0f);
        RenderSystem.setShaderColor(1f, 1f, 1f, eased);

        draw.run();

        // Runs before the colour reset, so the faded alpha stays in effect up to this call.
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_51448().method_22909();
    }

}
