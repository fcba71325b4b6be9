/*
 * Adds a pill-shaped button to the top-right corner of screens that are class_408 instances, but
 * only while client.field_1687 is non-null. The button eases its hover highlight using its own
 * frame timer. Clicking it replaces the current screen with a new HudEditorScreen. Narration
 * output is forwarded to method_37021.
 */
package dev.briratec.ui.widget;

import dev.briratec.compat.KWidget;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.screen.HudEditorScreen;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_6382;

/**
 * Button added to a vanilla screen while a world is loaded, opening the HUD editor.
 */
public final class EditHudButton extends KWidget {
    /**
     * Corner radius is h / 2, so at 16 px high the ends form full half-circles of radius 8.
     */
    private static final int HEIGHT = 16;

    /**
     * Eased hover amount from 0 to 1, which drives the glow, fill, outline and text colour.
     */
    private float hover;
    /**
     * Zero means the button has not rendered yet, so the first frame gets a dt of 0 and no jump.
     */
    private long lastNanos;

    private EditHudButton(int x, int y, int width, class_2561 message) {
        super(x, y, width, HEIGHT, message);
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_408) || client.field_1687 == null) return;
            class_2561 label = class_2561.method_43471("hudeditor.briratec.open");
            // The extra 28 px covers the 20 px lead-in before the label (icon at x + 7, 9 px wide)
            // plus 8 px of right padding. For example, a 60 px label gives width 88, placed at
            // scaledWidth - 94.
            int width = client.field_1772.method_27525(label) + 28;
            Screens.getButtons(screen).add(new EditHudButton(scaledWidth - width - 6, 6, width, label));
        });
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        long now = System.nanoTime();
        // Caps dt at 0.1 s so a long stall between frames moves the hover ease at most one tenth
        // of a second's worth.
        float dt = lastNanos == 0 ? 0 : Math.min((now - lastNanos) / 1_000_000_000f, 0.1f);
        lastNanos = now;
        hover = Anim.approach(hover, method_49606() ? 1f : 0f, 14f, dt);

        float x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        RoundRect.shadow(ctx, x, y + 2, w, h, h / 2f, 6, Anim.argb(0.4f, 0));
        // The accent glow is skipped while hover is effectively zero.
        if (hover > 0.01f) RoundRect.shadow(ctx, x, y, w, h, h / 2f, 7, Theme.accent(0.3f * hover));
        RoundRect.fill(ctx, x, y, w, h, h / 2f,
                Anim.lerpColor(0xE6141417, 0xEB000000 | Theme.tintedSurface(Palette.SURFACE_TOP, 0.12f), hover));
        RoundRect.outline(ctx, x, y, w, h, h / 2f, 1f,
                Anim.lerpColor(0x22FFFFFF, Theme.accent(0.8f), hover));

        int color = Theme.mix(Palette.TEXT, Theme.accentLight(), hover);
        // The icon is centred vertically: (16 - 9) / 2 = 3.5 px from the top. OR-ing in 0xFF000000
        // forces full alpha onto the mixed colour.
        Sprites.ICONS.draw(ctx, Icon.LAYOUT.ordinal(), x + 7f, y + (h - 9f) / 2f, 9f, 0xFF000000 | color);
        UiText.draw(ctx, class_310.method_1551().field_1772, method_25369(),
                x + 20, UiText.yForCenter(UiText.Kind.REGULAR, y + h / 2f), 0xFF000000 | color, UiText.Kind.REGULAR);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        class_310.method_1551().method_1507(new HudEditorScreen());
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
