/*
 * Shows a short-lived toast for each item pickup, merging repeat pickups of the same item into one
 * row. onPickup either adds to a live row's count or appends a new Entry and marks the oldest live
 * rows for removal once they exceed the cap. update ages every entry, runs its fade-in, fade-out,
 * bump and slot animations, and drops rows that have fully faded. draw reads the same list, or a
 * fixed three-row sample while previewing with nothing picked up, and lays the rows out by their
 * animated slot.
 */
package dev.briratec.hud.impl;

import dev.briratec.compat.Compat;
import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

/**
 * Item pickup toasts that stack in a column on the right side.
 *
 * <p>A pickup of an item that is already showing only bumps that row's count, new items add a fresh
 * toast below the current rows, and "max notifications" trims the oldest rows beyond the cap.
 */
public final class NotificationHud extends HudModule {
    /**
     * Each row is 22 tall, with a 3 gap between rows, so rows sit 25 apart; W is both the panel
     * width and the widest a toast may get.
     */
    private static final float W = 150f, ROW = 22f, GAP = 3f;

    public final NumberSetting displayTime = add(new NumberSetting("display_time", 4.0, 1.0, 10.0, 0.5, "s"));
    public final NumberSetting animationSpeed = add(new NumberSetting("animation_speed", 1.0, 0.5, 2.0, 0.1, "×"));
    public final NumberSetting maxNotifications = add(new NumberSetting("max_notifications", 5.0, 1.0, 10.0, 1.0, ""));
    public final NumberSetting opacity = add(new NumberSetting("opacity", 100.0, 20.0, 100.0, 5.0, "%"));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    public final ColorSetting color = add(new ColorSetting("color", 0x6FD3FF));
    public final BoolSetting sound = add(new BoolSetting("sound", false));

    /**
     * age counts up from the last pickup, appear and leave are fade progress from 0 to 1, bump
     * starts at 1 on a merge, and slot is the row position as it animates; count holds the running
     * total.
     */
    private static final class Entry {
        final class_1799 stack;
        int count;
        float age;
        float appear;
        float leave;
        float bump;
        float slot;
        boolean removing;

        Entry(class_1799 stack, int count, float slot) {
            this.stack = stack;
            this.count = count;
            this.slot = slot;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Time of the last pickup sound in milliseconds, used to space sounds at least 150 ms apart.
     */
    private long lastSound;

    public NotificationHud() {
        super("notifications", true);
        // The color setting is hidden whenever the theme accent is used, since accent() ignores it
        // then.
        this.color.visibleWhen(() -> !this.useAccent.isOn());
    }

    /** Records an item pickup. */
    public void onPickup(class_1799 stack, int count) {
        if (!isEnabled() || stack.method_7960() || count <= 0) return;

        for (Entry entry : entries) {
            // Rows already fading out are skipped, so a new pickup starts a fresh toast rather
            // than reviving one that is leaving. A merge resets age, which restarts the display
            // time.
            if (entry.removing || !Compat.sameItem(entry.stack, stack)) continue;
            entry.count += count;
            entry.age = 0f;
            entry.bump = 1f;
            playSound();
            return;
        }

        class_1799 copy = stack.method_7972();
        copy.method_7939(1);
        // A fresh toast joins below the current rows; the oldest rows over the cap fade out.
        entries.add(new Entry(copy, count, entries.size()));

        int max = (int) Math.round(maxNotifications.get().doubleValue());
        int live = 0;
        for (Entry entry : entries) if (!entry.removing) live++;
        // Marks the oldest live rows from the front of the list until only the cap remains. With a
        // cap of 5 and a sixth live row added, the first live row starts leaving.
        for (int i = 0; i < entries.size() && live > max; i++) {
            if (!entries.get(i).removing) {
                entries.get(i).removing = true;
                live--;
            }
        }
        playSound();
    }

    private void playSound() {
        long now = System.currentTimeMillis();
        // Merged pickups also call this, and a burst of pickups under 150 ms apart plays only one
        // sound.
        if (!sound.isOn() || now - lastSound < 150) return;
        lastSound = now;
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(class_3417.field_14622.comp_349(), 1.8f, 0.25f));
    }

    private int accent() {
        return useAccent.isOn() ? Theme.accent() : color.rgb();
    }

    @Override
    protected void onDisable() {
        // Clearing on disable means re-enabling starts with no toasts.
        entries.clear();
    }

    @Override
    protected boolean hasContent(class_310 client) {
        return !entries.isEmpty();
    }

    @Override
    protected void update(class_310 client, float dt) {
        float speed = animationSpeed.floatValue();
        float lifetime = displayTime.floatValue();
        // slot is the next compacted row position; a leaving row keeps its place until leave
        // reaches 0.6, then the rows below begin closing the gap.
        int slot = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            entry.age += dt;
            if (entry.age > lifetime) entry.removing = true;

            // leave rises linearly at 4 per second at speed 1, so a leaving row takes 0.25 s to go
            // and gives up its slot after 0.15 s.
            if (entry.removing) entry.leave = Math.min(1f, entry.leave + dt * 4f * speed);
            else entry.appear = Anim.approach(entry.appear, 1f, 9f * speed, dt);
            entry.bump = Anim.approach(entry.bump, 0f, 7f, dt);
            entry.slot = Anim.approach(entry.slot, slot, 12f * speed, dt);
            if (!entry.removing || entry.leave < 0.6f) slot++;
        }
        // Only fully faded rows are dropped, after the loop, so indexes stay valid while it runs.
        entries.removeIf(entry -> entry.removing && entry.leave >= 1f);
    }

    private List<Entry> shown() {
        // The sample rows are built fresh on each call and never stored, so update never ages
        // them; their appear is set to 1 so they draw fully visible.
        if (entries.isEmpty() && preview()) {
            List<Entry> sample = new ArrayList<>();
            var items = new class_1799[]{
                    new class_1799(class_1802.field_8547),
                    new class_1799(class_1802.field_22027),
                    new class_1799(class_1802.field_22029)
            };
            for (int i = 0; i < items.length; i++) {
                Entry entry = new Entry(items[i], i == 2 ? 2 : 1, i);
                entry.appear = 1f;
                sample.add(entry);
            }
            return sample;
        }
        return entries;
    }

    @Override
    protected float width(class_310 client) {
        return W;
    }

    @Override
    protected float height(class_310 client) {
        // Reserves at least half the cap in rows (integer division) so the editor box has room.
        // With a cap of 5 and 3 rows shown, rows is 3 and the height is 3*25-3 = 72.
        int rows = Math.max(1, Math.max(shown().size(), (int) Math.round(maxNotifications.get().doubleValue()) / 2));
        return rows * (ROW + GAP) - GAP;
    }

    @Override
    protected float defaultX(int screenW, int screenH, float w, float h) {
        return screenW - w - 6;
    }

    @Override
    protected float defaultY(int screenW, int screenH, float w, float h) {
        return screenH * 0.42f;
    }

    @Override
    protected void draw(class_332 ctx, class_310 client, float x, float y, float alpha, float dt, float tickDelta) {
        class_327 font = client.field_1772;
        float opacityFactor = opacity.floatValue() / 100f;
        int accent = accent();

        for (Entry entry : shown()) {
            float appear = Anim.easeOutCubic(entry.appear);
            // Squaring leave makes the fade-out start slowly and speed up toward the end.
            float leave = entry.leave * entry.leave;
            float a = alpha * opacityFactor * appear * (1f - leave);
            if (a <= 0.01f) continue;

            class_2561 name = entry.stack.method_7964();
            class_2561 badge = class_2561.method_43470("×" + entry.count);
            float badgeW = font.method_27525(badge);
            // The text starts 30 in from the row's left, and the budget leaves room for the badge
            // and padding before the name is trimmed.
            int budget = (int) (W - 36 - badgeW - 8);
            String shortName = font.method_27523(name.getString(), budget);
            float textW = font.method_1727(shortName) + 6 + badgeW;
            // Toasts shrink to fit their text but never exceed W, and rx aligns them to the right
            // edge.
            float rowW = Math.min(W, 34 + textW + 10);

            // A row enters from 34 to the right and leaves by sliding up to 40 to the right.
            float slide = (1f - appear) * 34f + leave * 40f;
            float rx = x + W - rowW + slide;
            float ry = y + entry.slot * (ROW + GAP);
            float bump = entry.bump;

            // This call is paired with the one at the end of the loop body, so each row's bump
            // scale does not carry over to the next row.
            ctx.method_51448().method_22903();
            // The count bump scales the whole toast a touch around its right edge.
            if (bump > 0.01f) {
                float scale = 1f + 0.06f * bump;
                ctx.method_51448().method_46416(rx + rowW, ry + ROW / 2f, 0f);
                ctx.method_51448().method_22905(scale, scale, 1f);
                ctx.method_51448().method_46416(-(rx + rowW), -(ry + ROW / 2f), 0f);
            }

            HudStyle.panel(ctx, rx, ry, rowW, ROW, 6f, a);
            // Accent rail.
            RoundRect.fill(ctx, rx + 3, ry + 5, 2, 12, 1f, Anim.argb(a, accent));

            if (bump > 0.01f) RoundRect.shadow(ctx, rx, ry, rowW, ROW, 6f, 6f, Anim.argb(0.35f * bump * a, accent));
            // The item icon is skipped while the row is faint.
            if (a > 0.3f) HudStyle.item(ctx, entry.stack, rx + 9, ry + 3, 1.0f);

            float textY = ry + 7;
            ctx.method_51433(font, shortName, (int) (rx + 30), (int) textY, Anim.argb(a, Palette.TEXT), false);
            ctx.method_51439(font, badge, (int) (rx + rowW - 8 - badgeW), (int) textY, Anim.argb(a, accent), false);
            ctx.method_51448().method_22909();
        }
    }
}
