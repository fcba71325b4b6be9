/*
 * Draws a square icon-only button and, in a separate pass, its tooltip. The box and icon grow on
 * hover, shrink on press and slide up 8 px while appearing. Hover and press come from
 * MenuWidget.updateState. tooltipAnim is only advanced inside render, so render must run each
 * frame before renderTooltip. Keeping the tooltip in its own method lets the caller draw it after
 * all the buttons.
 */
package dev.briratec.ui.widget;

import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Small square icon button with a hover tooltip. */
public final class IconButton extends MenuWidget {
    private static final float RADIUS = 6.5f;
    private static final float ICON_SIZE = 12f;

    private final Icon icon;
    private final String tooltipKey;
    /**
     * Built lazily from tooltipKey on first use, then reused on every frame.
     */
    private class_2561 tooltip;
    /**
     * Tooltip visibility from 0 to 1, eased toward the hovered state.
     */
    private float tooltipAnim;

    public IconButton(Icon icon, String tooltipKey, Runnable action) {
        super(action);
        this.icon = icon;
        this.tooltipKey = tooltipKey;
    }

    private class_2561 tooltip() {
        if (tooltip == null) tooltip = UiText.translatable(tooltipKey, UiText.Kind.SMALL);
        return tooltip;
    }

    public void render(class_332 ctx, int mouseX, int mouseY, float dt, float appear) {
        updateState(mouseX, mouseY, dt, appear, 13f);
        // Fades in at rate 12 and out at the faster rate 18. This runs before the appear check, so
        // a tooltip still fades out while the button is hidden.
        tooltipAnim = Anim.approach(tooltipAnim, hovered ? 1f : 0f,
                hovered ? 12f : 18f, dt);
        // Below 0.01 nothing is drawn, but the hover, press and tooltip state above has already
        // been updated.
        if (appear <= 0.01f) return;
        float a = appear;
        // The icon scales more than the box. At full hover the box is 1.06 and the icon 1.14; when
        // also fully pressed they are 0.98 and 1.04.
        float boxScale = 1f + 0.06f * hover - 0.08f * press;
        float iconScale = 1f + 0.14f * hover - 0.1f * press;
        float cx = x + width / 2f;
        // While appearing, the button sits lower by (1 - appear) * 8 px; at appear 0.5 that is 4
        // px.
        float cy = y + height / 2f + (1f - appear) * 8f;
        float w = width * boxScale, h = height * boxScale;
        // Scaling is done around the centre, so the box stays centred as it grows or shrinks.
        float rx = cx - w / 2f, ry = cy - h / 2f;
        float r = RADIUS * boxScale;

        RoundRect.shadow(ctx, rx, ry + 2, w, h, r, 7f, Anim.argb(0.4f * a, 0));
        RoundRect.shadow(ctx, rx, ry, w, h, r, 9f, Theme.accent(0.26f * hover * a));
        int top = Anim.lerpColor(0xD616161A, 0xE6000000 | Theme.tintedSurface(Palette.SURFACE_TOP, 0.10f), hover);
        int bottom = Anim.lerpColor(0xD60E0E11, 0xE6000000 | Theme.tintedSurface(Palette.SURFACE_BOTTOM, 0.08f), hover);
        RoundRect.fill(ctx, rx, ry, w, h, r, Anim.fade(top, a), Anim.fade(bottom, a));
        RoundRect.outline(ctx, rx, ry, w, h, r, 1f,
                Anim.fade(Anim.lerpColor(0x18FFFFFF, Theme.accent(0.65f), hover), a));

        // The final icon colour takes its alpha from appear, so it fades along with the box.
        int color = Anim.argb(a, Anim.lerpColor(0xFFA3A3AD, 0xFF000000 | Theme.accentLight(), hover));
        float size = ICON_SIZE * iconScale;
        Sprites.ICONS.draw(ctx, icon.ordinal(), cx - size / 2f, cy - size / 2f, size, color);
    }

    public void renderTooltip(class_332 ctx, class_327 font, int screenWidth) {
        if (tooltipAnim <= 0.01f) return;
        float t = tooltipAnim;
        class_2561 text = tooltip();
        float textW = UiText.width(font, text, UiText.Kind.SMALL);
        float padX = 7f;
        float boxW = textW + padX * 2f;
        float boxH = 15f;
        // Keeps the tooltip at least 4 px inside both screen edges. For example, a 40 px box over
        // a button centred at x = 10 would start at -10 and is pushed to 4.
        float bx = Anim.clamp(x + width / 2f - boxW / 2f, 4f, screenWidth - boxW - 4f);
        // Sits 7 px above the button and rises 4 px into place as t goes from 0 to 1.
        float by = y - boxH - 7f + (1f - t) * 4f;

        RoundRect.shadow(ctx, bx, by + 2, boxW, boxH, 5f, 8f, Anim.argb(0.5f * t, 0));
        RoundRect.fill(ctx, bx, by, boxW, boxH, 5f,
                Anim.argb(0.94f * t, 0x141417), Anim.argb(0.94f * t, 0x0F0F12));
        RoundRect.outline(ctx, bx, by, boxW, boxH, 5f, 1f, Theme.accent(0.35f * t));
        float px = x + width / 2f;
        // The small accent nub is centred on the button, not on the clamped box, so it still
        // points at the button when the box is shifted.
        RoundRect.fill(ctx, px - 1.5f, by + boxH, 3f, 2f, 1f, Theme.accent(0.5f * t));

        UiText.draw(ctx, font, text, bx + padX, UiText.yForCenter(UiText.Kind.SMALL, by + boxH / 2f),
                Anim.argb(t, Palette.TEXT), UiText.Kind.SMALL);
    }
}
