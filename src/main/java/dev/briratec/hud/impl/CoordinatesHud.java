/*
 * Shows the player's X, Y and Z as label and value pairs in one panel row. Without a player, it
 * falls back to fixed sample coordinates. width and draw each rebuild the strings through values()
 * and step through them with the same padding and gaps, so the panel size follows the text that
 * draw lays out. The decimals setting switches between floored whole numbers and one decimal
 * place.
 */
package dev.briratec.hud.impl;

import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.setting.BoolSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/** Current XYZ in a compact strip, with an optional one-decimal readout. */
public final class CoordinatesHud extends HudModule {
    public final BoolSetting decimals = add(new BoolSetting("decimals", false));

    private static final String[] AXES = {"X", "Y", "Z"};
    private static final float PAD = 7f, LABEL_GAP = 4f, AXIS_GAP = 9f, HEIGHT = 18f;

    public CoordinatesHud() {
        super("coordinates", false);
    }

    private String[] values(class_310 client) {
        class_746 player = client.field_1724;
        // These fixed sample values are used whenever there is no player, so the panel still has
        // content to size and draw.
        if (player == null) return new String[] {format(128.5), format(64.0), format(-342.5)};
        return new String[] {
            format(player.method_23317()), format(player.method_23318()), format(player.method_23321())
        };
    }

    private String format(double value) {
        // Whole numbers are floored, not truncated, so -342.5 shows as -343, or as -342.5 with
        // decimals on. Locale.ROOT keeps the decimal separator a dot.
        return decimals.isOn() ? String.format(Locale.ROOT, "%.1f", value) : Integer.toString(class_3532.method_15357(value));
    }

    @Override protected float width(class_310 client) {
        class_327 font = client.field_1772;
        String[] values = values(client);
        // The fixed part is 14 of padding plus two gaps of 9, for 32; each axis then adds its
        // label width, LABEL_GAP and its value width.
        float w = PAD * 2f + AXIS_GAP * (AXES.length - 1);
        for (int i = 0; i < AXES.length; i++) {
            w += font.method_1727(AXES[i]) + LABEL_GAP + font.method_1727(values[i]);
        }
        return w;
    }

    @Override protected float height(class_310 client) { return HEIGHT; }

    @Override protected float defaultX(int screenW, int screenH, float w, float h) { return 6f; }

    @Override protected float defaultY(int screenW, int screenH, float w, float h) { return 119f; }

    @Override
    protected void draw(class_332 ctx, class_310 client, float x, float y, float alpha, float dt, float tickDelta) {
        class_327 font = client.field_1772;
        String[] values = values(client);
        HudStyle.panel(ctx, x, y, width(client), HEIGHT, 9f, alpha);
        // The 5 px offset places the text line inside the 18 px strip.
        int textY = (int) (y + 5f);
        float cx = x + PAD;
        for (int i = 0; i < AXES.length; i++) {
            ctx.method_51433(font, AXES[i], (int) cx, textY, Theme.accent(alpha), false);
            // The cursor advances by the same widths that width() sums, so the drawn text and the
            // panel size stay in step.
            cx += font.method_1727(AXES[i]) + LABEL_GAP;
            ctx.method_51433(font, values[i], (int) cx, textY, Anim.argb(alpha, Palette.TEXT), false);
            cx += font.method_1727(values[i]) + AXIS_GAP;
        }
    }
}
