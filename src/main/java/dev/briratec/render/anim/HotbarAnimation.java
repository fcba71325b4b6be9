/*
 * Slides the hotbar down out of view and back, and eases the selection marker between slots.
 * beginFrame must run once per frame before offset, selectorOffset or wrap, which only read the
 * cached frameOffset and slot. The hotbar hides while a class_465 screen is open and slides in
 * again when the world or player object changes.
 */
package dev.briratec.render.anim;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AnimationModule;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class HotbarAnimation {

    private static final FrameClock CLOCK = new FrameClock();

    private static final float HIDDEN_OFFSET = 46f;

    /**
     * Eased selected slot; -1 means not yet set, which makes the next frame snap to the real slot.
     */
    private static float slot = -1f;

    private static float shown;

    private static class_638 lastWorld;
    private static class_746 lastPlayer;

    private static float frameOffset;

    private HotbarAnimation() {
    }

    public static void beginFrame() {
        class_310 mc = class_310.method_1551();
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        float dt = CLOCK.tick();

        // With the animation off or no player, the state is reset to fully shown with no offset.
        if (!module.animates(module.hotbar) || mc.field_1724 == null) {
            shown = 1f;
            slot = -1f;
            frameOffset = 0f;
            return;
        }

        // Slide the hotbar in again after a world or player change
        if (mc.field_1687 != lastWorld || mc.field_1724 != lastPlayer) {
            lastWorld = mc.field_1687;
            lastPlayer = mc.field_1724;
            shown = 0f;
        }

        boolean visible = !(mc.field_1755 instanceof class_465);
        shown = Anim.approach(shown, visible ? 1f : 0f, 9f * module.speedFactor(), dt);

        int selected = mc.field_1724.method_31548().field_7545;
        // Jumps straight to the target when unset or more than 8.5 slots away, instead of sliding
        // there.
        if (slot < 0f || Math.abs(slot - selected) > 8.5f) {
            slot = selected;
        }
        slot = Anim.approach(slot, selected, 20f * module.speedFactor(), dt);

        // Pixels pushed downward, up to 46 while shown is far from 1.
        frameOffset = (1f - Anim.easeOutCubic(shown)) * HIDDEN_OFFSET;
    }

    public static float offset() {
        return frameOffset;
    }

    public static float selectorOffset() {
        class_310 mc = class_310.method_1551();
        if (slot < 0f || mc.field_1724 == null) {
            return 0f;
        }
        // The gap between the eased and real slot, at 20 px per slot; eased 2.5 with slot 3
        // selected gives -10.
        return (slot - mc.field_1724.method_31548().field_7545) * 20f;
    }

    public static void wrap(class_332 ctx, Runnable draw) {
        // Skips the transform entirely when the offset is negligible.
        if (frameOffset <= 0.01f) {
            draw.run();
            return;
        }
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0f, frameOffset, 0f);
        draw.run();
        ctx.method_51448().method_22909();
    }

}
