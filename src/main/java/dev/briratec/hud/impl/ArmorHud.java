/*
 * Shows the player's worn armor as a row of item slots in a panel beside the hotbar, each with a
 * thin durability bar. update runs before the draw methods: it collects the non-empty armor stacks
 * into slots and sets count, falling back to sample stacks in preview. It then eases each slot's
 * shown durability toward the real value. width, hasContent and draw all read count, and draw
 * sizes each bar from the eased value, not the raw one. The default x shifts right when the
 * offhand holds an item and the main arm equals class_1306.field_6183.
 */
package dev.briratec.hud.impl;

import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.render.FxColor;
import dev.briratec.render.anim.HotbarAnimation;
import dev.briratec.ui.Palette;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

/** Currently equipped armor in a compact row, with thin durability bars. */
public final class ArmorHud extends HudModule {
    /**
     * HEIGHT fits one slot plus its bar: the items start at y+2, and the bar sits at y+21 and is 2
     * tall, so it ends at y+23.
     */
    private static final float SLOT = 18f, SLOT_GAP = 2f, PAD = 3f, HEIGHT = 24f;
    /**
     * This is a fraction of durability remaining; a damageable slot below it gets the pulsing
     * glow.
     */
    private static final float LOW_DURABILITY = 0.15f;

    /**
     * Built lazily once and shared by every instance, so the damage set on the second sample
     * persists.
     */
    private static class_1799[] samples;

    private final class_1799[] slots = new class_1799[4];
    /**
     * The value -1 means "nothing shown yet", which makes update jump straight to the target
     * instead of easing.
     */
    private final float[] shownDurability = {-1f, -1f, -1f, -1f};
    /**
     * Kept only to tell whether a slot now holds a different item type than last frame.
     */
    private final class_1799[] lastStacks = new class_1799[4];
    private int count;

    public ArmorHud() {
        super("armor_hud", true);
    }

    /** Preview stacks shown when no armor is worn; the second one is shown heavily damaged. */
    private static class_1799[] samples() {
        if (samples == null) {
            samples = new class_1799[] {
                new class_1799(class_1802.field_8805), new class_1799(class_1802.field_8058),
                new class_1799(class_1802.field_8348), new class_1799(class_1802.field_8285)
            };
            // Sets damage to nine tenths of the maximum, so durability() gives about 0.1, under
            // LOW_DURABILITY, and the preview shows the warning glow.
            samples[1].method_7974(samples[1].method_7936() * 9 / 10);
        }
        return samples;
    }

    @Override
    protected void update(class_310 client, float dt) {
        // Reset every frame; entries of slots past count are left as they are, but every reader
        // stops at count.
        count = 0;
        if (client.field_1724 == null) return;
        // Walks armor indices from 3 down to 0 and packs the non-empty stacks to the front, so a
        // missing piece leaves no gap in the row.
        for (int i = 3; i >= 0; i--) {
            class_1799 stack = client.field_1724.method_31548().field_7548.get(i);
            if (!stack.method_7960()) slots[count++] = stack;
        }
        // Samples appear only when nothing is worn and preview() is true.
        if (count == 0 && preview()) {
            class_1799[] s = samples();
            System.arraycopy(s, 0, slots, 0, s.length);
            count = s.length;
        }
        for (int i = 0; i < 4; i++) {
            if (i >= count) {
                shownDurability[i] = -1f;
                lastStacks[i] = null;
                continue;
            }
            float target = durability(slots[i]);
            // Comparing item types means that swapping to a different piece snaps the bar to its
            // true value instead of sliding.
            boolean sameItem = lastStacks[i] != null && lastStacks[i].method_7909() == slots[i].method_7909();
            shownDurability[i] = shownDurability[i] < 0f || !sameItem
                ? target
                : Anim.approach(shownDurability[i], target, 8f, dt);
            lastStacks[i] = slots[i];
        }
    }

    private static float durability(class_1799 stack) {
        // Stacks that cannot be damaged, or have no maximum, read as full; this also keeps the
        // division below from dividing by zero.
        if (!stack.method_7963() || stack.method_7936() <= 0) return 1f;
        // For example, damage 30 with a maximum of 240 gives 1 - 0.125 = 0.875.
        return 1f - (float) stack.method_7919() / stack.method_7936();
    }

    @Override protected boolean hasContent(class_310 client) { return count > 0; }

    @Override protected float width(class_310 client) {
        // Four pieces give 6 + 72 + 6 = 84 wide. With count 0 the width is still 24, as if one
        // slot were shown.
        int shown = Math.max(1, count);
        return PAD * 2f + shown * SLOT + (shown - 1) * SLOT_GAP;
    }

    @Override protected float height(class_310 client) { return HEIGHT; }

    @Override protected float defaultX(int screenW, int screenH, float w, float h) {
        float x = screenW / 2f + 91f + 6f; // just right of the hotbar
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && !player.method_6079().method_7960()
                && player.method_6068().method_5928() == class_1306.field_6183) {
            x += 29f; // step around the offhand slot
        }
        return x;
    }

    @Override protected float defaultY(int screenW, int screenH, float w, float h) {
        // Adding the hotbar animation offset keeps the row moving together with the hotbar.
        return screenH - h - 1f + HotbarAnimation.offset();
    }

    @Override
    protected void draw(class_332 ctx, class_310 client, float x, float y, float alpha, float dt, float tickDelta) {
        if (count == 0) return;
        HudStyle.panel(ctx, x, y, width(client), HEIGHT, alpha);
        float sx = x + PAD;
        float sy = y + 2f;
        for (int i = 0; i < count; i++) {
            // The clamp keeps the -1 sentinel from producing a negative bar width.
            drawSlot(ctx, slots[i], sx, sy, Math.max(0f, shownDurability[i]), alpha);
            sx += SLOT + SLOT_GAP;
        }
    }

    private static void drawSlot(class_332 ctx, class_1799 stack, float x, float y, float durability, float alpha) {
        boolean damageable = stack.method_7963();
        // Counts as broken once damage reaches one below the maximum.
        boolean broken = damageable && stack.method_7919() >= stack.method_7936() - 1;
        // Uses the eased value, so the glow follows the animated bar rather than the raw
        // durability.
        boolean low = damageable && durability < LOW_DURABILITY;

        if (broken) {
            RoundRect.fill(ctx, x - 1f, y - 1f, 20f, 20f, 4f, Anim.argb(0.22f * alpha, Palette.DANGER));
            RoundRect.outline(ctx, x - 1f, y - 1f, 20f, 20f, 4f, 1f, Anim.argb(0.8f * alpha, Palette.DANGER));
        } else if (low) {
            float pulse = FxColor.pulse(1.6, 0f);
            RoundRect.shadow(ctx, x, y, SLOT, SLOT, 4f, 5f,
                Anim.argb(0.50f * pulse * alpha, Palette.DANGER));
        }
        // Item glyph: dimmed while the HUD is fading in.
        if (alpha > 0.35f) {
            // Maps alpha 0.35..1 onto brightness 0.6..1; for example, alpha 0.675 gives 0.8.
            float dim = Anim.lerp(0.6f, 1f, Anim.clamp01((alpha - 0.35f) / 0.65f));
            HudStyle.item(ctx, stack, x + 1f, y, dim);
        }
        if (damageable) {
            float bw = SLOT - 4f, by = y + SLOT + 1f;
            RoundRect.fill(ctx, x + 2f, by, bw, 2f, 1f, Anim.argb(0.50f * alpha, 0));
            // Broken items use the danger color. Otherwise the stack's own bar color is used with
            // its alpha byte stripped, so Anim.argb supplies the alpha.
            int color = broken ? Palette.DANGER : (stack.method_31580() & 0xFFFFFF);
            // A 0.5 minimum keeps a sliver visible at zero durability.
            RoundRect.fill(ctx, x + 2f, by, Math.max(0.5f, bw * durability), 2f, 1f,
                Anim.argb(alpha, color));
        }
    }
}
