package dev.briratec.ui.clickgui;

import dev.briratec.setting.Setting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.widget.SettingWidget;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** One module in the grid: name, description, a toggle switch and the expandable settings below. */
final class ModuleCard {
    /**
     * Clicks above y + HEADER count as header clicks. height() adds the animated settings height
     * below this strip.
     */
    static final float HEADER = 34f;
    private static final float PAD = 10f;
    private static final float RADIUS = 7f;

    final dev.briratec.module.Module module;
    private final GuiContext gui;
    private final List<SettingWidget<?>> widgets = new ArrayList<>();

    private boolean expanded;
    private boolean autoExpanded;
    private float expandAnim;
    private float toggleAnim;
    private float hover;

    private float x, y, w;
    private float toggleX, chevronX;
    private float switchHover;

    ModuleCard(dev.briratec.module.Module module, GuiContext gui) {
        this.module = module;
        this.gui = gui;
        for (Setting<?> setting : module.settings()) widgets.add(SettingWidget.create(setting, gui));
        // Starts at the current state, so the switch doesn't animate on the first frame.
        this.toggleAnim = module.isEnabled() ? 1f : 0f;
    }

    /** Whether this card has a settings surface to expand (i.e. at least one setting). */
    boolean hasSettings() {
        return !widgets.isEmpty();
    }

    /**
     * Force-opens the settings surface when a search term matches one of this card's settings,
     * so the match is on screen instead of collapsed away. Auto-opened surfaces close again once
     * the match goes away; a surface the player opened by hand is never auto-closed.
     */
    void setSearchMatch(boolean inSettings) {
        // A card with no settings is never auto-opened. autoExpanded is only set when the card was
        // closed, so a surface opened by hand stays the player's to close.
        if (inSettings && !expanded && hasSettings()) {
            expanded = true;
            autoExpanded = true;
        } else if (!inSettings && autoExpanded) {
            expanded = false;
            autoExpanded = false;
        }
    }

    private float settingsHeight() {
        // This must match render's layout: 8 for the divider gap, then each visible widget's
        // height + 4, then 4 below. Two visible 12-high widgets give 8 + 16 + 16 + 4 = 44.
        float h = 8f;
        for (SettingWidget<?> w : widgets) if (w.isVisible()) h += w.height() + 4f;
        return h + 4f;
    }

    float height() {
        // This is animated: with expandAnim at 0.5 and a 44 settings height, the card is 34 + 22 =
        // 56 high.
        return HEADER + (hasSettings() ? expandAnim * settingsHeight() : 0f);
    }

    void render(class_332 g, class_327 font, float cx, float cy, float w, int mouseX, int mouseY,
                float dt, float alpha, boolean showCategory, boolean hoverable) {
        // The rect is kept so mouseClicked hit-tests against the last rendered position.
        this.x = cx;
        this.y = cy;
        this.w = w;
        boolean available = module.isAvailable();
        if (!available) {
            // An unavailable module's settings can't be opened.
            expanded = false;
            autoExpanded = false;
        }
        float speed = gui.animationSpeed();
        expandAnim = Anim.approach(expandAnim, expanded ? 1f : 0f, 13f * speed, dt);
        toggleAnim = Anim.approach(toggleAnim, module.isEnabled() ? 1f : 0f, 14f * speed, dt);

        float h = height();
        boolean over = hoverable && Controls.inside(mouseX, mouseY, cx, cy, w, h);
        // The hover rate is not scaled by animationSpeed, unlike the expand and toggle rates.
        hover = Anim.approach(hover, over ? 1f : 0f, 12f, dt);

        // drop shadow behind the card
        RoundRect.shadow(g, cx, cy + 2f, w, h, RADIUS, 6f, Anim.argb(0.35f * alpha, 0));
        // accent glow behind an enabled card
        float enabledGlow = module.isToggleable() ? toggleAnim : 0f;
        if (enabledGlow > 0.01f) RoundRect.shadow(g, cx, cy, w, h, RADIUS, 7f, Theme.accent(0.10f * enabledGlow * alpha));

        int fill = Anim.lerpColor(0xFF18181C, 0xFF000000 | Theme.tintedSurface(0x1C1C21, 0.05f), hover);
        RoundRect.fill(g, cx, cy, w, h, RADIUS, Anim.fade(fill, alpha), Anim.argb(alpha, Palette.CARD_BOTTOM));
        int border = Anim.lerpColor(Anim.lerpColor(0x12FFFFFF, 0x22FFFFFF, hover), Theme.accent(0.55f), enabledGlow);
        RoundRect.outline(g, cx, cy, w, h, RADIUS, 1f, Anim.fade(border, alpha));

        // header: right side reserves a switch slot and/or a chevron slot, whichever apply
        float switchX = cx + w - PAD - 22f;
        // The switch takes the 22 px at the right padding. The chevron sits 18 px left of it, or
        // takes the switch's place when the module can't be toggled.
        chevronX = module.isToggleable() ? switchX - 18f : cx + w - PAD - 12f;
        toggleX = switchX;
        // Text stops 8 px before the leftmost slot in use.
        float rightLimit = (hasSettings() ? chevronX : switchX) - 8f;

        int nameColor = Anim.lerpColor(0xFFE8E8EC, 0xFF000000 | Theme.accentLight(), enabledGlow * 0.35f);
        var nameText = module.name();
        UiText.draw(g, font, nameText, cx + PAD, cy + 8f, Anim.fade(nameColor, alpha), UiText.Kind.REGULAR);

        if (showCategory) {
            // category tag next to the name
            var tag = module.category().displayName();
            float tagX = cx + PAD + font.method_27525(nameText) + 6f;
            float tagW = font.method_27525(tag) + 8f;
            RoundRect.fill(g, tagX, cy + 6f, tagW, 11f, 3f, Theme.accent(0.14f * alpha));
            UiText.draw(g, font, tag, tagX + 4f, cy + 8f, Anim.argb(alpha, Theme.accentLight()), UiText.Kind.REGULAR);
        }

        // Unavailable modules show a warning and a lock reason in place of their description.
        int rightMax = (int) (rightLimit - cx - PAD);
        if (!available) {
            Sprites.ICONS.draw(g, Icon.WARNING.ordinal(), cx + PAD, cy + 20f, 8f,
                    Anim.argb(alpha, Palette.DANGER));
            String locked = class_2561.method_43471("clickgui.briratec.brand_locked").getString();
            // 11 px is reserved for the warning icon before the lock text.
            int lockedW = rightMax - 11;
            if (font.method_1727(locked) > lockedW) {
                // Math.max(0, …) keeps the target width non-negative on very narrow cards.
                locked = font.method_27523(locked, Math.max(0, lockedW - font.method_1727("…"))) + "…";
            }
            UiText.draw(g, font, class_2561.method_43470(locked), cx + PAD + 11f, cy + 20f, Anim.argb(alpha, Palette.DANGER), UiText.Kind.REGULAR);
        } else {
            String desc = module.description().getString();
            if (font.method_1727(desc) > rightMax) {
                desc = font.method_27523(desc, Math.max(0, rightMax - font.method_1727("…"))) + "…";
            }
            UiText.draw(g, font, class_2561.method_43470(desc), cx + PAD, cy + 20f, Anim.argb(alpha, Palette.TEXT_FAINT), UiText.Kind.REGULAR);
        }

        if (module.isToggleable()) {
            // The hit box is 2 px wider than the switch on each side. It must match the rectangle
            // in mouseClicked.
            boolean overSwitch = available && hoverable
                    && Controls.inside(mouseX, mouseY, switchX - 2f, cy + 9f, 26f, 16f);
            switchHover = Anim.approach(switchHover, overSwitch ? 1f : 0f, 14f, dt);
            Controls.drawSwitch(g, switchX, cy + 11f, 22f, 12f, toggleAnim, switchHover,
                    available ? alpha : alpha * 0.35f);
        }

        // settings chevron, hidden while the module is unavailable
        if (hasSettings() && available) {
            // rotates a half turn as the section opens
            int chevron = Anim.argb(alpha, Theme.mix(Palette.TEXT_FAINT, Theme.accentLight(), Math.max(expandAnim, hover * 0.5f)));
            Sprites.ICONS.drawRotated(g, Icon.CHEVRON.ordinal(), chevronX + 6f, cy + 17f, 11f, (float) Math.PI * expandAnim, chevron);
        }

        // expanded settings — clipped to the animated height so collapse stays smooth
        if (hasSettings() && expandAnim > 0.002f) {
            float sy = cy + HEADER;
            // Bounds are rounded outward so fractional card edges stay inside the clip.
            g.method_44379((int) Math.floor(cx), (int) Math.floor(sy), (int) Math.ceil(cx + w), (int) Math.ceil(cy + h));
            RoundRect.fill(g, cx + PAD, sy, w - 2 * PAD, 1f, 0f, Anim.argb(0.06f * alpha * expandAnim, 0xFFFFFF));
            sy += 8f;
            // Settings start fading in only once expandAnim passes about 0.14 and are fully opaque
            // from about 0.86 (1.4·e − 0.2).
            float settingAlpha = alpha * Anim.clamp01(expandAnim * 1.4f - 0.2f);
            for (SettingWidget<?> widget : widgets) {
                if (!widget.isVisible()) continue;
                widget.render(g, font, cx + PAD, sy, w - 2 * PAD, mouseX, mouseY, dt, settingAlpha);
                // This step must stay in sync with settingsHeight() or the clip cuts off the last
                // widget.
                sy += widget.height() + 4f;
            }
            g.method_44380();
        }
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!Controls.inside(mouseX, mouseY, x, y, w, height())) return false;
        if (!module.isAvailable()) return true; // unavailable: inert, but still eats the click
        if (mouseY < y + HEADER) {
            // The switch is tested first, so a click on it toggles rather than expanding.
            if (module.isToggleable() && button == 0
                    && Controls.inside(mouseX, mouseY, toggleX - 2f, y + 9f, 26f, 16f)) {
                module.toggle();
                gui.playClick();
            } else if (hasSettings() && (button == 0 || button == 1)) {
                expanded = !expanded;
                autoExpanded = false; // the player took ownership — keep the surface open past the filter
                gui.playClick();
            } else if (module.isToggleable() && button == 0) {
                // no settings to open: a left-click anywhere on the header toggles the module
                module.toggle();
                gui.playClick();
            }
            return true;
        }
        // Only interactive once the section has materially opened — mid-collapse clicks are ignored.
        if (expandAnim > 0.95f) {
            for (SettingWidget<?> widget : widgets) {
                if (widget.isVisible() && widget.mouseClicked(mouseX, mouseY, button)) return true;
            }
        }
        return true; // eat clicks anywhere on the card so they don't leak to the grid
    }

}
