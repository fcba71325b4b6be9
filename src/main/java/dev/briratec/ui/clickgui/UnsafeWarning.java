/*
 * Draws a modal warning card that fades and slides in over a dimmed screen, with a warning badge,
 * a title, three translated paragraphs and Back / Accept buttons, and turns clicks into a Result
 * for its owner. show and hide only set the target state, and each render call eases anim toward
 * that target. render must run before mouseClicked, because it lays out the card and buttons and
 * stores their bounds in fields that the click test reads. isActive stays true until the closing
 * fade has finished, so the owner can keep rendering until the card is gone.
 */
package dev.briratec.ui.clickgui;

import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Modal confirmation card with a warning header, explanatory text and Accept / Back buttons.
 */
final class UnsafeWarning {
    private static final int WARNING_COLOR = 0xFFB23E;
    private static final float PAD = 16f, BUTTON_H = 20f;

    private boolean open;
    private float anim, acceptHover, backHover;
    // Dimensions captured at render time for mouse hit-testing.
    private float cardX, cardY, cardW, cardH;
    /**
     * Button bounds from the most recent render. They are zero until render has run once.
     */
    private float acceptX, acceptW, backX, backW, buttonsY;

    void show() { open = true; }
    void hide() { open = false; }

    /**
     * Uses the same 0.01 threshold as render's early return, so the card counts as active for
     * exactly as long as render still draws it.
     */
    boolean isActive() { return open || anim > 0.01f; }

    void render(class_332 ctx, class_327 tr, int screenW, int screenH, int mouseX, int mouseY, float dt, float speed) {
        // Closing eases at rate 15 and opening at rate 11, both scaled by speed, so the card
        // disappears faster than it appears.
        anim = Anim.approach(anim, open ? 1f : 0f, (open ? 11f : 15f) * speed, dt);
        // Once the card is almost fully faded, nothing is drawn, and the button bounds from the
        // last drawn frame are left as they were.
        if (anim <= 0.01f) return;
        float a = anim;

        ctx.method_25294(0, 0, screenW, screenH, Anim.argb(0.55f * a, 0x050506));

        // The width is capped at 310, keeps at least 20 px of margin on each side, and shrinks on
        // narrow screens, for example screenW 300 gives 260.
        cardW = Math.min(310f, screenW - 40f);
        float bodyW = cardW - PAD * 2f;
        List<class_5481> body = new ArrayList<>();
        for (String key : new String[]{"unsafe.briratec.p1", "unsafe.briratec.p2", "unsafe.briratec.p3"}) {
            // A null entry marks a paragraph break. It is added only before the second and third
            // paragraphs, never before the first.
            if (!body.isEmpty()) body.add(null); // spacer between paragraphs
            body.addAll(tr.method_1728(class_2561.method_43471(key), (int) bodyW));
        }
        float bodyH = 0;
        // Example: paragraphs of 2, 1 and 2 lines give 5 × 11 + 2 × 5 = 65. Then cardH = 32 + 20 +
        // 65 + 14 + 20 + 16 = 167.
        for (class_5481 line : body) bodyH += line == null ? 5 : 11;
        cardH = PAD * 2f + 20f + bodyH + 14f + BUTTON_H + 16f;
        cardX = (screenW - cardW) / 2f;
        // The card sits 12 px lower at a = 0 and reaches its centred position at a = 1, so it
        // slides up as it fades in.
        cardY = (screenH - cardH) / 2f + (1f - a) * 12f;

        RoundRect.shadow(ctx, cardX, cardY + 6f, cardW, cardH, 12f, 24f, Anim.argb(0.70f * a, 0x000000));
        RoundRect.fill(ctx, cardX, cardY, cardW, cardH, 12f,
                Anim.argb(0.98f * a, 0x15151A), Anim.argb(0.98f * a, 0x0D0D10));
        RoundRect.outline(ctx, cardX, cardY, cardW, cardH, 12f, 1f, Anim.argb(0.35f * a, WARNING_COLOR));

        // Header: warning-icon badge + title.
        float badge = 26f;
        // The badge and title start at the card's top-left padding corner.
        float hx = cardX + PAD, hy = cardY + PAD;
        RoundRect.shadow(ctx, hx, hy, badge, badge, 8f, 8f, Anim.argb(0.30f * a, WARNING_COLOR));
        RoundRect.fill(ctx, hx, hy, badge, badge, 8f, Anim.argb(0.16f * a, WARNING_COLOR));
        RoundRect.outline(ctx, hx, hy, badge, badge, 8f, 1f, Anim.argb(0.55f * a, WARNING_COLOR));
        Sprites.ICONS.draw(ctx, Icon.WARNING.ordinal(), hx + 6f, hy + 6f, 14f, Anim.argb(a, WARNING_COLOR));
        class_2561 title = UiText.translatable("unsafe.briratec.title", UiText.Kind.BOLD);
        UiText.draw(ctx, tr, title, hx + badge + 10f, UiText.yForCenter(UiText.Kind.BOLD, hy + badge / 2f),
                Anim.argb(a, 0xF5F5F7), UiText.Kind.BOLD);

        // Explanatory body copy.
        float ty = hy + badge + 10f;
        int bodyColor = Anim.argb(a, Palette.TEXT_MUTED);
        for (class_5481 line : body) {
            // A spacer only advances ty by 5 and draws nothing. It must match the 5 used when
            // bodyH was summed, or the text would run past the card height.
            if (line == null) { ty += 5f; continue; }
            // Body text is drawn only above 0.03 opacity, but ty still advances, so the layout
            // stays the same at every opacity.
            if (a > 0.03f) {
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(cardX + PAD, ty, 0f);
                ctx.method_51430(tr, line, 0, 0, bodyColor, true);
                ctx.method_51448().method_22909();
            }
            ty += 11f;
        }

        // Buttons: Accept on the right, Back on the left.
        class_2561 accept = class_2561.method_43471("unsafe.briratec.accept");
        class_2561 back = class_2561.method_43471("unsafe.briratec.back");
        acceptW = tr.method_27525(accept) + 20f;
        backW = tr.method_27525(back) + 20f;
        // Buttons sit on the bottom padding line. Accept is flush right, and Back is placed 8 px
        // to its left, with each button's width set by its text plus 20 px.
        buttonsY = cardY + cardH - PAD - BUTTON_H;
        acceptX = cardX + cardW - PAD - acceptW;
        backX = acceptX - 8f - backW;

        // Hover only reacts when the card is open and past 0.9 opacity. This is the same threshold
        // mouseClicked uses, so highlighted buttons are exactly the ones that respond.
        boolean interactive = open && a > 0.9f;
        acceptHover = Anim.approach(acceptHover,
                interactive && Controls.inside(mouseX, mouseY, acceptX, buttonsY, acceptW, BUTTON_H) ? 1f : 0f, 14f, dt);
        backHover = Anim.approach(backHover,
                interactive && Controls.inside(mouseX, mouseY, backX, buttonsY, backW, BUTTON_H) ? 1f : 0f, 14f, dt);

        RoundRect.fill(ctx, backX, buttonsY, backW, BUTTON_H, 6f,
                Anim.argb((0.05f + 0.07f * backHover) * a, 0xFFFFFF));
        RoundRect.outline(ctx, backX, buttonsY, backW, BUTTON_H, 6f, 1f,
                Anim.argb((0.12f + 0.15f * backHover) * a, 0xFFFFFF));
        UiText.draw(ctx, tr, back, backX + 10f, UiText.yForCenter(UiText.Kind.REGULAR, buttonsY + BUTTON_H / 2f),
                Anim.argb(a, Palette.TEXT), UiText.Kind.REGULAR);

        // The accept glow is skipped until the hover value is noticeable. The fill below is always
        // drawn at 85 to 100 percent accent strength.
        if (acceptHover > 0.01f) {
            RoundRect.shadow(ctx, acceptX, buttonsY, acceptW, BUTTON_H, 6f, 8f,
                    Theme.accent(0.35f * acceptHover * a));
        }
        RoundRect.fill(ctx, acceptX, buttonsY, acceptW, BUTTON_H, 6f,
                Theme.accent((0.85f + 0.15f * acceptHover) * a));
        if (a > 0.03f) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(acceptX + 10f, UiText.yForCenter(UiText.Kind.REGULAR, buttonsY + BUTTON_H / 2f), 0f);
            ctx.method_51439(tr, accept, 0, 0, Anim.argb(a, 0x111114), false);
            ctx.method_51448().method_22909();
        }
    }

    /** Handles a click on the dialog. Returns what the owner should do. */
    Result mouseClicked(double mx, double my) {
        // Clicks are ignored while the card is closing or still below 0.9 opacity.
        if (!open || anim < 0.9f) return Result.NONE;
        if (Controls.inside(mx, my, acceptX, buttonsY, acceptW, BUTTON_H)) return Result.ACCEPT;
        if (Controls.inside(mx, my, backX, buttonsY, backW, BUTTON_H)) return Result.BACK;
        // A click inside the card that misses both buttons is absorbed with no action.
        if (Controls.inside(mx, my, cardX, cardY, cardW, cardH)) return Result.NONE;
        // Any click outside the card is reported as BACK.
        return Result.BACK; // click outside the card dismisses it
    }

    enum Result { NONE, ACCEPT, BACK }
}
