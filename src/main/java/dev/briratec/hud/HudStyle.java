/*
 * Draws the common HUD panel look (a shadow shifted 2 pixels down, a rounded fill and a faint
 * white outline, each faded by the caller's alpha) and draws item icons scaled about their slot
 * centre.
 */
package dev.briratec.hud;

import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import net.minecraft.class_1799;
import net.minecraft.class_332;

/** Shared panel styling for HUD elements. */
public final class HudStyle {
    public static final float RADIUS = 6.0F;

    private HudStyle() {
    }

    public static void panel(class_332 ctx, float x, float y, float w, float h, float alpha) {
        panel(ctx, x, y, w, h, RADIUS, alpha);
    }

    public static void panel(class_332 ctx, float x, float y, float w, float h, float radius, float alpha) {
        // Shadow opacity is 0.35 of the caller's alpha, so an element fading at alpha 0.5 gets a
        // 0.175 shadow.
        RoundRect.shadow(ctx, x, y + 2F, w, h, radius, 7F, Anim.argb(0.35F * alpha, 0));
        RoundRect.fill(ctx, x, y, w, h, radius,
                Anim.argb(0.78F * alpha, 0x141417), Anim.argb(0.78F * alpha, 0x0D0D10));
        RoundRect.outline(ctx, x, y, w, h, radius, 1F, Anim.argb(0.07F * alpha, 0xFFFFFF));
    }

    /** Draws an item in the 16x16 slot at (x, y), scaled around the slot's center. */
    public static void item(class_332 ctx, class_1799 stack, float x, float y, float scale) {
        ctx.method_51448().method_22903();
        // Moving the origin to the slot centre and drawing at -8,-8 keeps the centre fixed: at
        // scale 2 the icon spans x-8 to x+24.
        ctx.method_51448().method_46416(x + 8F, y + 8F, 0);
        ctx.method_51448().method_22905(scale, scale, 1F);
        ctx.method_51427(stack, -8, -8);
        // The pop undoes the push, so later draws are not translated or scaled.
        ctx.method_51448().method_22909();
    }
}
