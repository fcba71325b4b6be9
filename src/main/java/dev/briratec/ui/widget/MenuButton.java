/*
 * Draws a menu button with a two-tone rounded box, a hover glow and a faint top sheen. The icon
 * and label form one group that is centred and scaled about the button's centre through the matrix
 * stack. Hover and press come from MenuWidget.updateState. The label is translated once and then
 * reused.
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

/** A menu action button: raised gradient fill, accent glow on hover, icon + label. */
public final class MenuButton extends MenuWidget {
    private static final float RADIUS = 7f;
    private static final float ICON_SIZE = 11f;

    private final String translationKey;
    private final Icon icon;
    /**
     * Null until the first render, then cached for all later frames.
     */
    private class_2561 label;

    public MenuButton(String translationKey, Icon icon, Runnable action) {
        super(action);
        this.translationKey = translationKey;
        this.icon = icon;
    }

    private class_2561 label() {
        if (label == null) label = UiText.translatable(translationKey, UiText.Kind.REGULAR);
        return label;
    }

    public void render(class_332 ctx, class_327 font, int mouseX, int mouseY, float dt, float appear) {
        updateState(mouseX, mouseY, dt, appear, 11f);
        if (appear <= 0.01f) return;
        float a = appear;
        // The scale stays subtle. A hovered button reaches 1.025, and a hovered, fully pressed one
        // reaches 0.985.
        float scale = 1f + 0.025f * hover - 0.04f * press;
        float cx = x + width / 2f;
        // The button slides up 12 px while appear rises from 0 to 1.
        float cy = y + height / 2f + (1f - appear) * 12f;
        float w = width * scale, h = height * scale;
        float rx = cx - w / 2f, ry = cy - h / 2f;
        float r = RADIUS * scale;

        RoundRect.shadow(ctx, rx, ry + 3, w, h, r, 9f, Anim.argb(0.45f * a, 0));
        RoundRect.shadow(ctx, rx, ry, w, h, r, 12f, Theme.accent(0.30f * hover * a));
        int top = Anim.lerpColor(0xE016161A, 0xEB000000 | Theme.tintedSurface(Palette.SURFACE_TOP, 0.10f), hover);
        int bottom = Anim.lerpColor(0xE00E0E11, 0xEB000000 | Theme.tintedSurface(Palette.SURFACE_BOTTOM, 0.08f), hover);
        RoundRect.fill(ctx, rx, ry, w, h, r, Anim.fade(top, a), Anim.fade(bottom, a));
        // A second fill on top: 5% white at the top colour and a zero-alpha bottom colour, which
        // adds a light sheen over the gradient.
        RoundRect.fill(ctx, rx, ry, w, h, r, Anim.argb(0.05f * a, 0xFFFFFF), 0xFFFFFF);
        int border = Anim.lerpColor(0x1CFFFFFF, Theme.accent(0.75f), hover);
        RoundRect.outline(ctx, rx, ry, w, h, r, 1f, Anim.fade(border, a));

        class_2561 text = label();
        int color = Anim.argb(a, Anim.lerpColor(0xFFE8E8EC, 0xFF000000 | Theme.accentLight(), hover));
        float textW = UiText.width(font, text, UiText.Kind.REGULAR);
        float gap = 7f;
        // Total width of icon, gap and text, so the group can be centred by starting at -groupW /
        // 2.
        float groupW = ICON_SIZE + gap + textW;

        // Push, translate to the centre, then scale. Coordinates below are relative to the button
        // centre, so the group scales with the box. The push must be matched by the pop at the
        // end.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, cy, 0f);
        ctx.method_51448().method_22905(scale, scale, 1f);
        float gx = -groupW / 2f;
        Sprites.ICONS.draw(ctx, icon.ordinal(), gx, -ICON_SIZE / 2f, ICON_SIZE, color);
        // The text is vertically centred on y = 0, which is the button centre after the translate.
        UiText.draw(ctx, font, text, gx + ICON_SIZE + gap, UiText.yForCenter(UiText.Kind.REGULAR, 0), color, UiText.Kind.REGULAR);
        ctx.method_51448().method_22909();
    }
}
