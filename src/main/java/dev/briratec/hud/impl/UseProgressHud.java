package dev.briratec.hud.impl;

import dev.briratec.compat.Compat;
import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.render.anim.HotbarAnimation;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.ArcRenderer;
import dev.briratec.ui.render.RoundRect;

import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1835;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * The use-time ring centered above the hotbar: an arc filling over the usable item's charge time, with
 * the item floating in the middle.
 *
 * <p>Progress is re-derived from the active stack each frame (bow pull, crossbow charge, trident, or the
 * generic max-use-time fallback). The ring lingers a moment after the item stops being in use.
 */
public final class UseProgressHud extends HudModule {
    /**
     * LINGER_MS is how long the ring stays after the last frame with valid progress.
     */
    private static final float SIZE = 30, RADIUS = 12, RING = 2.5f;
    private static final long LINGER_MS = 350;
    /** Items with a longer use time than this show no ring. */
    private static final int MAX_TRACKED_USE_TICKS = 200;
    private static final float TRIDENT_READY_TICKS = 10f;

    private class_1799 shownStack = class_1799.field_8037;
    private float progress;
    private float shownProgress;
    private long lastActiveMs;
    private float complete;

    public UseProgressHud() {
        super("use_progress", true);
    }

    @Override
    protected void update(class_310 client, float dt) {
        class_746 player = client.field_1724;
        float tickDelta = Compat.tickDelta();

        // A result of -1 leaves progress and the stack untouched, so the lingering ring keeps its
        // last state.
        float computed = player != null ? computeProgress(player, tickDelta) : -1f;
        if (computed >= 0f) {
            class_1799 active = player.method_6030();
            if (!class_1799.method_7984(active, shownStack)) {
                // Switching to a different item restarts the ring rather than sweeping up.
                shownStack = active.method_7972();
                shownProgress = computed;
            }
            progress = computed;
            lastActiveMs = System.currentTimeMillis();
        }

        shownProgress = Anim.approach(shownProgress, progress, 28f, dt);
        // Complete eases to 1 only once progress reaches 0.999, which drives the glow and the
        // extra pop.
        complete = Anim.approach(complete, progress >= 0.999f ? 1f : 0f, 10f, dt);
    }

    /** 0..1 while a tracked item is in use, or -1 when there is nothing to show. */
    private static float computeProgress(class_746 player, float tickDelta) {
        if (!player.method_6115()) return -1f;
        class_1799 stack = player.method_6030();
        // Elapsed is in ticks and includes the partial tick, so the arc moves smoothly between
        // ticks.
        float elapsed = player.method_6048() + tickDelta;

        if (stack.method_7909() instanceof class_1753) {
            // Bow pull is counted in seconds at 20 ticks each. (p² + 2p) / 3 reaches 1 at 20
            // ticks, and at 10 ticks it gives 0.417.
            float pull = elapsed / 20f;
            return Math.min(1f, (pull * pull + pull * 2f) / 3f);
        }
        if (stack.method_7909() instanceof class_1764) {
            // While class_1764.method_7781 holds, the crossbow shows no ring.
            if (class_1764.method_7781(stack)) return -1f;
            // The floor of 1 avoids dividing by a pull time of zero.
            return Math.min(1f, elapsed / Math.max(1, Compat.crossbowPullTime(stack, player)));
        }
        if (stack.method_7909() instanceof class_1835) {
            return Math.min(1f, elapsed / TRIDENT_READY_TICKS);
        }
        int maxUse = Compat.maxUseTime(stack, player);
        // Only use times from 1 to 200 ticks are tracked. A 32-tick use is at 0.5 after 16 ticks.
        if (maxUse > 0 && maxUse <= MAX_TRACKED_USE_TICKS) return Math.min(1f, elapsed / maxUse);
        return -1f;
    }

    @Override
    protected boolean hasContent(class_310 client) {
        return !shownStack.method_7960() && System.currentTimeMillis() - lastActiveMs < LINGER_MS;
    }

    @Override
    protected float width(class_310 client) {
        return SIZE;
    }

    @Override
    protected float height(class_310 client) {
        return SIZE;
    }

    @Override
    protected float defaultX(int screenW, int screenH, float w, float h) {
        return (screenW - w) / 2f;
    }

    @Override
    protected float defaultY(int screenW, int screenH, float w, float h) {
        // Just above the hotbar, following the hotbar animation offset.
        return screenH - 64 - h + HotbarAnimation.offset();
    }

    @Override
    protected void draw(class_332 ctx, class_310 client, float x, float y, float alpha, float dt, float tickDelta) {
        // Sample when editing with nothing being used so the position can actually be seen and dragged.
        boolean sample = !hasContent(client) && preview();
        class_1799 stack = sample ? sampleStack() : shownStack;
        float arc = sample ? 0.65f : shownProgress;

        // Scale runs from 0.85 when invisible to 1.0 when opaque, plus 0.06 when complete, so the
        // diameter peaks at 31.8.
        float pop = 0.85f + 0.15f * alpha + 0.06f * complete;
        float cx = x + SIZE / 2f, cy = y + SIZE / 2f;
        float diameter = SIZE * pop;

        RoundRect.shadow(ctx, cx - diameter / 2f, cy - diameter / 2f + 1.5f, diameter, diameter, diameter / 2f, 6f, Anim.argb(0.4f * alpha, 0x000000));
        RoundRect.fill(ctx, cx - diameter / 2f, cy - diameter / 2f, diameter, diameter, diameter / 2f, Anim.argb(0.82f * alpha, 0x141417), Anim.argb(0.82f * alpha, 0x0D0D10));
        if (complete > 0.01f) {
            RoundRect.shadow(ctx, cx - diameter / 2f, cy - diameter / 2f, diameter, diameter, diameter / 2f, 7f, Theme.accent(0.4f * complete * alpha));
        }

        float radius = RADIUS * pop;
        // The dim full ring is the track, and the accent arc over it shows progress.
        ArcRenderer.ring(ctx, cx, cy, radius, RING, 1f, Anim.argb(0.14f * alpha, 0xffffff));
        ArcRenderer.ring(ctx, cx, cy, radius, RING, arc, Theme.accent(alpha));

        // The item is skipped while the ring is mostly transparent.
        if (alpha > 0.35f && !stack.method_7960()) {
            HudStyle.item(ctx, stack, cx - 8, cy - 8, 0.8f * pop);
        }
    }

    private static class_1799 sample;

    private static class_1799 sampleStack() {
        // The sample stack is created once and then shared across all calls.
        if (sample == null) sample = new class_1799(class_1802.field_8102);
        return sample;
    }
}
