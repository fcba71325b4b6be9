/*
 * Shows the last living entity the local player attacked, with its name, health and an animated
 * health bar. The attack callback records the target, timestamps the hit and snaps the health
 * values on a target change. update eases the shown health and a slower damage trail toward the
 * live health, stamps the death time once, and clears the target after the module is no longer
 * shown. hasContent decides visibility from hit age, death linger, world and distance; draw reads
 * the shared health and animation fields each frame.
 */
package dev.briratec.hud.impl;

import dev.briratec.compat.Compat;
import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.setting.BoolSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.UiText;

import java.util.Locale;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_7532;

/**
 * The entity you last hit: an avatar head, the name, health text, and a damage-trail health bar.
 *
 * <p>In the editor with no target, the local player is shown as a preview.
 */
public final class TargetHud extends HudModule {
    private static final float WIDTH = 132, HEIGHT = 36, AVATAR = 24;
    /**
     * A target disappears 10 s after the last hit, or 1.2 s after its death is noticed.
     */
    private static final long HIDE_AFTER_MS = 10_000;
    private static final long DEATH_LINGER_MS = 1200;
    /**
     * Compared squared in hasContent, so the limit is 64*64 = 4096 squared distance.
     */
    private static final double MAX_DISTANCE = 64;

    public final BoolSetting playersOnly = add(new BoolSetting("players_only", true));

    private class_1309 target;
    private long lastHitMs;
    /**
     * Zero means no death has been recorded for the current target.
     */
    private long deathMs;

    private float shownHealth;
    /**
     * The trail lags behind shownHealth while health falls, leaving a pale strip that shows recent
     * damage.
     */
    private float trailHealth;
    /** 0→1 when the target changes, drives the swap slide and fade. */
    private float swap = 1f;
    /**
     * Set to 1 on every hit and decayed in update; it drives the panel wobble and the outline.
     */
    private float hitFlash;

    public TargetHud() {
        super("target_hud", true);
    }

    public void registerEvents() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, result) -> {
            // Only attacks by the client's own player are recorded; the same constant is returned
            // for every attack.
            if (world.field_9236 && player == class_310.method_1551().field_1724) onAttack(entity);
            return class_1269.field_5811;
        });
    }

    private void onAttack(class_1297 entity) {
        if (!isEnabled() || !(entity instanceof class_1309 living)) return;
        if (!living.method_5805()) return;
        if (playersOnly.isOn() && !(entity instanceof class_1657)) return;

        // On a new target both health values snap to its current health so the bar does not sweep
        // from the old value. The slide runs only if an earlier target was on screen; re-hitting
        // the same target just refreshes the timers and flash.
        if (living != target) {
            boolean hadTarget = target != null && isShown();
            target = living;
            shownHealth = living.method_6032();
            trailHealth = shownHealth;
            swap = hadTarget ? 0f : 1f;
        }
        lastHitMs = System.currentTimeMillis();
        deathMs = 0;
        hitFlash = 1f;
    }

    /** Target if present, otherwise the local player so the HUD is visible while editing. */
    private class_1309 displayed(class_310 client) {
        return target != null ? target : preview() ? client.field_1724 : null;
    }

    @Override
    protected void update(class_310 client, float dt) {
        swap = Anim.approach(swap, 1f, 10f, dt);
        hitFlash = Anim.approach(hitFlash, 0f, 6f, dt);
        if (target == null) {
            // With no target while previewing, the bar mirrors the local player's health directly
            // without easing.
            if (preview() && client.field_1724 != null) {
                shownHealth = client.field_1724.method_6032();
                trailHealth = shownHealth;
            }
            return;
        }

        float health = Math.max(0f, target.method_5805() ? target.method_6032() : 0f);
        if (!target.method_5805() && deathMs == 0) deathMs = System.currentTimeMillis();
        shownHealth = Anim.approach(shownHealth, health, 12f, dt);
        // Healing pulls the trail up at once, while damage lets it drain at 2.5, slower than the
        // 12 used for shownHealth.
        trailHealth = trailHealth < shownHealth ? shownHealth : Anim.approach(trailHealth, shownHealth, 2.5f, dt);

        // The target is kept until the HUD is no longer shown, so the fade-out still has a target
        // to draw.
        if (!isShown() && !hasContent(client)) target = null;
    }

    @Override
    protected boolean hasContent(class_310 client) {
        if (target == null || client.field_1724 == null) return false;
        long now = System.currentTimeMillis();
        // The hit timeout is checked first; a recorded death then skips the removal, world and
        // distance checks for its linger period.
        if (now - lastHitMs > HIDE_AFTER_MS) return false;
        if (deathMs != 0) return now - deathMs < DEATH_LINGER_MS;
        return !target.method_31481()
                && target.method_37908() == client.field_1687
                && target.method_5858(client.field_1724) <= MAX_DISTANCE * MAX_DISTANCE;
    }

    @Override
    protected float width(class_310 client) {
        return WIDTH;
    }

    @Override
    protected float height(class_310 client) {
        return HEIGHT;
    }

    @Override
    protected float defaultX(int screenW, int screenH, float w, float h) {
        return (screenW - w) / 2f;
    }

    @Override
    protected float defaultY(int screenW, int screenH, float w, float h) {
        return 28;
    }

    @Override
    protected void draw(class_332 ctx, class_310 client, float x, float y, float alpha, float dt, float tickDelta) {
        class_1309 target = displayed(client);
        if (target == null) return;
        class_327 tr = client.field_1772;

        float wobble = 1f + 0.03f * hitFlash;
        float w = WIDTH * wobble, h = HEIGHT * wobble;
        // The grown panel stays centered. At full flash w is 132*1.03 = 135.96, so px moves 1.98
        // to the left.
        float px = x - (w - WIDTH) / 2f, py = y - (h - HEIGHT) / 2f;
        HudStyle.panel(ctx, px, py, w, h, 8f, alpha);

        if (hitFlash > 0.01f) RoundRect.outline(ctx, px, py, w, h, 8f, 1f, Theme.accent(0.6f * hitFlash * alpha));

        // Content dims to 25% at the start of a swap and slides in from 6 to the right.
        float contentAlpha = alpha * (0.25f + 0.75f * swap);
        float slide = (1f - swap) * 6f;

        float ax = x + 6, ay = y + 6;
        drawAvatar(ctx, tr, target, ax + slide, ay, contentAlpha);

        float tx = ax + AVATAR + 7 + slide;
        float right = x + WIDTH - 7;
        float max = Math.max(1f, target.method_6063());
        class_2561 hp = healthText(shownHealth);
        class_2561 unit = HP_UNIT;
        float hpWidth = tr.method_27525(hp) + tr.method_27525(unit);
        String name = target.method_5477().getString();
        int nameBudget = (int) (right - tx - hpWidth - 6);
        // A name too long for the room beside the health text is cut to fit and an ellipsis is
        // added.
        if (tr.method_1727(name) > nameBudget)
            name = tr.method_27523(name, Math.max(0, nameBudget - tr.method_1727("…"))) + "…";

        float nameY = y + 8;
        UiText.draw(ctx, tr, class_2561.method_43470(name), tx, nameY, Anim.argb(contentAlpha, Palette.TEXT), UiText.Kind.REGULAR);
        UiText.draw(ctx, tr, hp, right - hpWidth, nameY, Theme.accent(contentAlpha), UiText.Kind.REGULAR);
        UiText.draw(ctx, tr, unit, right - tr.method_27525(unit), nameY, Anim.argb(contentAlpha, Palette.TEXT_MUTED), UiText.Kind.REGULAR);

        // Health bar: shifts from red to the accent as health rises, with a pale trail of recent damage behind it.
        float bx = tx, by = y + HEIGHT - 12, bw = right - bx;
        float fill = Anim.clamp01(shownHealth / max);
        float trailFill = Anim.clamp01(trailHealth / max);
        // At fill 0.15 or lower the bar is fully the danger color and at 0.5 or above fully the
        // accent; 0.325 is halfway.
        int healthColor = Theme.mix(Palette.DANGER, Theme.accent(), Anim.clamp01((fill - 0.15f) / 0.35f));

        RoundRect.fill(ctx, bx, by, bw, 4, 2f, Anim.argb(0.55f * contentAlpha, 0x000000));
        // The trail is drawn only while it is ahead of the fill, under it.
        if (trailFill > fill) RoundRect.fill(ctx, bx, by, bw * trailFill, 4, 2f, Anim.argb(0.45f * contentAlpha, 0xffffff));
        if (fill > 0.001f) {
            RoundRect.shadow(ctx, bx, by, bw * fill, 4, 2f, 4f, Anim.argb(0.35f * contentAlpha, healthColor));
            // The fill is at least 4 wide, so a sliver of health still shows.
            RoundRect.fillHorizontal(ctx, bx, by, Math.max(4f, bw * fill), 4, 2f,
                    Anim.argb(contentAlpha, Theme.mix(healthColor, 0x000000, 0.15f)),
                    Anim.argb(contentAlpha, Theme.mix(healthColor, 0xffffff, 0.15f)));
        }
    }

    private static final class_2561 HP_UNIT = class_2561.method_43470(" HP");

    /**
     * MIN_VALUE never equals a rounded tenth from a non-negative health, so the first call always
     * builds the text.
     */
    private int healthTenths = Integer.MIN_VALUE;
    private class_2561 healthText = class_2561.method_43473();

    /** Formatted health, rebuilt only when the shown tenth changes. */
    private class_2561 healthText(float health) {
        // Health is rounded to tenths before comparing, so 19.96 gives 200 and shows "20.0".
        int tenths = Math.round(Math.max(0f, health) * 10f);
        if (tenths != healthTenths) {
            healthTenths = tenths;
            healthText = class_2561.method_43470(String.format(Locale.ROOT, "%.1f", tenths / 10f));
        }
        return healthText;
    }

    /** The target's skin head, or a lettered badge for other entities. */
    private static void drawAvatar(class_332 ctx, class_327 tr, class_1309 target, float x, float y, float alpha) {
        RoundRect.fill(ctx, x - 1, y - 1, AVATAR + 2, AVATAR + 2, 5f, Anim.argb(0.9f * alpha, 0x0A0A0C));

        // Only class_742 targets get a skin head, and only above 0.3 alpha; others get a badge
        // with their name's first letter, or "?" when the name is empty.
        if (target instanceof class_742 player && alpha > 0.3f) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x, y, 0f);
            class_7532.method_44443(ctx, Compat.skin(player), 0, 0, (int) AVATAR);
            ctx.method_51448().method_22909();
        } else {
            RoundRect.fill(ctx, x, y, AVATAR, AVATAR, 5f, Theme.accent(0.22f * alpha), Theme.accent(0.08f * alpha));
            String letter = target.method_5477().getString().isEmpty()
                    ? "?"
                    : target.method_5477().getString().substring(0, 1).toUpperCase(Locale.ROOT);
            class_2561 label = UiText.literal(letter, UiText.Kind.BOLD);
            UiText.draw(ctx, tr, label,
                    x + (AVATAR - tr.method_27525(label)) / 2f,
                    UiText.yForCenter(UiText.Kind.BOLD, y + AVATAR / 2f),
                    Anim.argb(alpha, Theme.accentLight()), UiText.Kind.BOLD);
        }
        RoundRect.outline(ctx, x - 1, y - 1, AVATAR + 2, AVATAR + 2, 5f, 1f, Theme.accent(0.45f * alpha));
    }
}
