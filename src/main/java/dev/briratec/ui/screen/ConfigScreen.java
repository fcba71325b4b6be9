/*
 * Builds a centered panel with three actions: export the configuration as a paste code, import one
 * from the clipboard, and reset everything behind a confirmation dialog. Each frame, the render
 * override advances the open, confirm and status timers, then lays out and draws every button, so
 * buttons only get positions once they have been drawn. Mouse and key handlers read those
 * positions and the shared flags (closing, confirmReset, pending, exportCode) to route input. An
 * import runs in two steps: paste decodes into pending and shows a summary, and only apply changes
 * the configuration. Closing plays the fade-out first and switches to the parent screen once open
 * drops below 0.02.
 */
package dev.briratec.ui.screen;

import dev.briratec.config.ConfigCodec;
import dev.briratec.config.ConfigManager;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.widget.MenuWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * The export / import UI.
 *
 * <ol>
 *   <li><b>Export</b> — builds a paste code from the current state and copies it.</li>
 *   <li><b>Import</b> — reads the clipboard, decodes it first and shows a
 *       summary; nothing changes until "apply".</li>
 *   <li><b>Reset</b> — a guarded reset with a confirmation overlay.</li>
 * </ol>
 */
public final class ConfigScreen extends class_437 {

    /**
     * Upper bounds for the panel; render shrinks them to the screen size minus a 20 px margin.
     */
    private static final float W = 360f;
    private static final float H = 262f;
    private static final float BTN_H = 18f;

    private final class_437 parent;
    private final FrameClock clock = new FrameClock();
    private final List<Button> buttons = new ArrayList<>();

    /**
     * Eases toward 1 while open and toward 0 while closing; it drives the fade, the slide offset
     * and the 0.6 interactivity threshold.
     */
    private float open;
    private boolean closing;

    /** The generated code, or null until "generate". */
    private String exportCode;
    /** A decoded-but-not-applied import, awaiting the player's say-so. */
    private ConfigCodec.Decoded pending;
    /** The import summary, or the reason the paste was rejected. */
    private class_2561 importMessage;
    /**
     * Selects the danger colour for importMessage instead of the muted one.
     */
    private boolean importError;

    /**
     * While true, the modal covers the panel, the main buttons are skipped for clicks, and Escape
     * dismisses the modal before it can close the screen.
     */
    private boolean confirmReset;
    /**
     * Eased 0..1 copy of confirmReset; the modal is drawn only above 0.01, so it fades out after
     * dismissal.
     */
    private float confirmAnim;

    private class_2561 status;
    private boolean statusError;
    /**
     * Seconds left to show status; setStatus sets it to 4 and render counts it down by dt.
     */
    private float statusTime;

    // Buttons, built once — their suppliers close over this screen anyway.
    private final Button generateBtn;
    private final Button copyBtn;
    private final Button pasteBtn;
    private final Button applyBtn;
    private final Button cancelBtn;
    private final Button resetBtn;
    private final Button closeBtn;
    private final Button confirmBtn;
    private final Button keepBtn;

    // Panel frame, refreshed every frame.
    private float px, py;

    /**
     * Every button is registered in creation order through button(), which sets the order the
     * click loop tries them in. Each enabled supplier is checked again at render and click time,
     * so, for example, copy only becomes active once exportCode exists.
     */
    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.briratec.title"));
        this.parent = parent;

        this.generateBtn = button(() -> class_2561.method_43471("config.briratec.generate"),
                this::generate, () -> true, 0);
        this.copyBtn = button(() -> class_2561.method_43471("config.briratec.copy"),
                this::copy, () -> exportCode != null, 1);
        this.pasteBtn = button(() -> class_2561.method_43471("config.briratec.paste"),
                this::paste, () -> true, 0);
        this.applyBtn = button(() -> class_2561.method_43471("config.briratec.apply"),
                this::applyImport, () -> pending != null, 1);
        this.cancelBtn = button(() -> class_2561.method_43471("config.briratec.cancel"),
                this::cancelImport, () -> pending != null, 0);
        this.resetBtn = button(() -> class_2561.method_43471("config.briratec.reset_all"),
                () -> confirmReset = true, () -> true, 2);
        // The close button's label is an empty text because render draws a close icon over it.
        this.closeBtn = button(class_2561::method_43473,
                this::startClose, () -> true, 0);
        this.confirmBtn = button(() -> class_2561.method_43471("config.briratec.reset_confirm"),
                this::resetAll, () -> confirmReset, 2);
        this.keepBtn = button(() -> class_2561.method_43471("config.briratec.cancel"),
                () -> confirmReset = false, () -> confirmReset, 0);
    }

    /**
     * Open straight onto the reset confirmation.
     */
    public ConfigScreen confirmingReset() {
        // Returning this lets a caller construct the screen and open the modal in one expression.
        this.confirmReset = true;
        return this;
    }

    private Button button(Supplier<class_2561> label, Runnable action,
                          BooleanSupplier enabled, int style) {
        Button b = new Button(label, action, enabled, style);
        buttons.add(b);
        return b;
    }

    // --- actions ------------------------------------------------------------

    private void setStatus(class_2561 text, boolean error) {
        status = text;
        statusError = error;
        statusTime = 4.0f;
    }

    /**
     * Runs ConfigManager.saveIfDirty before ConfigCodec.export builds the code.
     */
    private void generate() {
        ConfigManager.saveIfDirty();
        exportCode = ConfigCodec.export();
        // Past the limit the code stays in exportCode, so the preview and the copy button still
        // see it, but the automatic copy is skipped.
        if (exportCode.length() > ConfigCodec.MAX_CODE_LENGTH) {
            setStatus(class_2561.method_43471("config.briratec.error.too_large"), true);
            return;
        }
        copy();
    }

    private void copy() {
        // Does nothing until a code has been generated or while the client reference is unset.
        if (exportCode == null || field_22787 == null) return;
        field_22787.field_1774.method_1455(exportCode);
        setStatus(class_2561.method_43471("config.briratec.copied"), false);
    }

    private void paste() {
        // With no client reference, an empty string goes to decode, which leads to the rejection
        // path.
        String clipboard = field_22787 != null ? field_22787.field_1774.method_1460() : "";
        try {
            // On success pending holds the decoded data and the summary shows client, creation,
            // module, enabled and crosshair counts; nothing is applied yet.
            this.pending = ConfigCodec.decode(clipboard);
            var s = pending.summary();
            this.importMessage = class_2561.method_43469("config.briratec.summary",
                    s.client(), s.created(), s.modules(), s.enabled(), s.crosshairs());
            this.importError = false;
        } catch (IllegalArgumentException e) {
            this.pending = null;
            // The exception message is appended to a translation key prefix, so decode's messages
            // also select the error text shown.
            this.importMessage = class_2561.method_43471("config.briratec.error."
                    + e.getMessage());
            this.importError = true;
        }
    }

    private void applyImport() {
        if (pending == null) return;
        // pending is cleared before the result is checked, so after a rejected apply the player
        // has to paste again.
        var result = ConfigCodec.apply(pending);
        this.pending = null;
        if (result.ok()) {
            this.importMessage = null;
            setStatus(class_2561.method_43469("config.briratec.applied", result.applied()),
                    false);
        } else {
            // A rejected apply keeps the message visible in the import area instead of the status
            // line, which would fade out.
            this.importMessage = class_2561.method_43469("config.briratec.error.rejected",
                    result.invalid());
            this.importError = true;
        }
    }

    private void cancelImport() {
        this.pending = null;
        this.importMessage = null;
    }

    /**
     * Closes the modal first, then resets; exportCode is dropped because it described the state
     * before the reset.
     */
    private void resetAll() {
        confirmReset = false;
        ConfigManager.resetAll();
        exportCode = null;
        setStatus(class_2561.method_43471("config.briratec.reset_done"), false);
    }

    // --- frame --------------------------------------------------------------

    @Override
    protected void method_25426() {
        // Falls back to the static client accessor when the inherited client field is not yet set,
        // then makes sure the sprite sheet and overlays exist before the first frame.
        class_310 mc = field_22787 != null ? field_22787 : class_310.method_1551();
        Sprites.ensure(mc.method_22683().method_4495());
        Overlays.ensure();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        startClose();
    }

    private void startClose() {
        closing = true;
    }

    private void playClick() {
        if (ModuleManager.get(ClickGuiModule.class).sounds.isOn()) MenuWidget.playClickSound();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // dt comes from this screen's own FrameClock, so every animation below advances by real
        // frame time.
        float dt = clock.tick();
        open = Anim.approach(open, closing ? 0 : 1, closing ? 15 : 10, dt);
        // The screen switch happens here, not in startClose, so the fade-out plays before the
        // parent returns.
        if (closing && open < 0.02f) {
            if (field_22787 != null) field_22787.method_1507(parent);
            return;
        }

        confirmAnim = Anim.approach(confirmAnim, confirmReset ? 1 : 0, 12f, dt);
        statusTime = Math.max(0, statusTime - dt);
        float alpha = open;
        // With a world loaded the scrim is dark and 62% opaque; otherwise it is opaque.
        boolean inWorld = field_22787 != null && field_22787.field_1687 != null;

        // --- scrim ---
        ctx.method_25294(0, 0, field_22789, field_22790,
                Anim.argb((inWorld ? 0.62f : 1f) * alpha, inWorld ? 0x050506 : 0x0B0B0D));

        float w = Math.min(W, field_22789 - 20);
        float h = Math.min(H, field_22790 - 20);
        px = (field_22789 - w) / 2f;
        // Slides the panel up to 12 px lower while it fades in or out; at open = 0.5 it sits 6 px
        // low.
        py = (field_22790 - h) / 2f + (1 - open) * 12f;

        // While the reset confirmation is open, the panel behind it is inert.
        boolean interactive = !closing && open > 0.6f && !confirmReset;
        // An off-screen pointer means no button can reach hover, so nothing highlights while the
        // panel is inert.
        int mx = interactive ? mouseX : -1000;
        int my = interactive ? mouseY : -1000;

        Overlays.radial(ctx, px + w / 2f, py + h / 2f, w * 0.8f, h * 0.8f,
                Theme.accent(0.05f * alpha));
        RoundRect.shadow(ctx, px, py + 6, w, h, 12f, 22f, Anim.argb(0.6f * alpha, 0));
        RoundRect.fill(ctx, px, py, w, h, 12f, Anim.argb(0.97f * alpha, Palette.PANEL_TOP),
                Anim.argb(0.97f * alpha, Palette.PANEL_BOTTOM));
        RoundRect.outline(ctx, px, py, w, h, 12f, 1f, Anim.argb(0.08f * alpha, 0xFFFFFF));

        float x = px + 14;
        // Content width inside 14 px side margins; at the full 360 px panel that gives cw = 332.
        float cw = w - 28;

        // --- title bar ---
        Sprites.ICONS.draw(ctx, Icon.SETTINGS.ordinal(), x, py + 12, 11, Anim.argb(alpha, Theme.accent()));
        UiText.draw(ctx, field_22793, UiText.translatable("config.briratec.title", UiText.Kind.BOLD), x + 16,
                UiText.yForCenter(UiText.Kind.BOLD, py + 17.5f),
                Anim.argb(alpha, Palette.TEXT), UiText.Kind.BOLD);
        closeBtn.layout(px + w - 30, py + 9, BTN_H, BTN_H);
        closeBtn.render(ctx, mx, my, dt, alpha);
        // The close button sits at px + w - 30 with an 18 px square; the 9 px icon is drawn 4.5 px
        // in, which centers it.
        Sprites.ICONS.draw(ctx, Icon.CLOSE.ordinal(), closeBtn.x + 4.5f, closeBtn.y + 4.5f, 9,
                Anim.argb(alpha, Theme.mix(Palette.TEXT_MUTED, Theme.accentLight(), closeBtn.hover)));

        float y = py + 34;

        // --- export ---
        y = section(ctx, "config.briratec.export", "config.briratec.export_desc", x, y, cw, alpha);
        // Leaves 156 px for the two 74 px buttons and their gaps; at cw = 332, codeW = 176,
        // generate starts at x + 180 and copy at x + 258 and ends exactly at x + 332.
        float codeW = cw - 148 - 8;
        RoundRect.fill(ctx, x, y, codeW, BTN_H, 5f, Anim.argb(0.92f * alpha, Palette.FIELD));
        RoundRect.outline(ctx, x, y, codeW, BTN_H, 5f, 1f, Anim.argb(0.08f * alpha, 0xFFFFFF));
        String preview = exportCode == null
                ? class_2561.method_43471("config.briratec.no_code").getString()
                : field_22793.method_27523(exportCode, (int) codeW - 60) + "…";
        ctx.method_51433(field_22793, preview, (int) x + 6, (int) (y + 5),
                Anim.argb(alpha, exportCode == null ? Palette.TEXT_FAINT : Palette.TEXT_MUTED), false);
        if (exportCode != null) {
            String size = exportCode.length() + "";
            ctx.method_51433(field_22793, size, (int) (x + codeW - 6 - field_22793.method_1727(size)),
                    (int) (y + 5), Anim.argb(alpha, Palette.TEXT_FAINT), false);
        }
        generateBtn.layout(x + codeW + 4, y, 74, BTN_H);
        copyBtn.layout(x + codeW + 82, y, 74, BTN_H);
        generateBtn.render(ctx, mx, my, dt, alpha);
        copyBtn.render(ctx, mx, my, dt, alpha);
        y += BTN_H + 12;

        // --- import ---
        y = section(ctx, "config.briratec.import", "config.briratec.import_desc", x, y, cw, alpha);
        pasteBtn.layout(x, y, 150, BTN_H);
        pasteBtn.render(ctx, mx, my, dt, alpha);
        if (pending != null) {
            // Apply and cancel are 76 px wide and right-aligned with a 4 px gap: apply spans cw -
            // 156 to cw - 80, cancel spans cw - 76 to cw.
            applyBtn.layout(x + cw - 156, y, 76, BTN_H);
            cancelBtn.layout(x + cw - 76, y, 76, BTN_H);
            applyBtn.render(ctx, mx, my, dt, alpha);
            cancelBtn.render(ctx, mx, my, dt, alpha);
        }
        y += BTN_H + 4;
        if (importMessage != null) {
            int color = importError ? Palette.DANGER : Palette.TEXT_MUTED;
            // The message wraps to the content width and each line pushes y down by 10.
            for (var line : field_22793.method_1728(importMessage, (int) cw)) {
                ctx.method_51430(field_22793, line, (int) x, (int) y, Anim.argb(alpha, color), false);
                y += 10;
            }
        }

        // --- footer: the destructive action, walled off at the bottom ---
        float resetY = py + h - 14 - BTN_H;
        RoundRect.fill(ctx, x, resetY - 8, cw, 1, 0f, Anim.argb(0.06f * alpha, 0xFFFFFF));
        resetBtn.layout(x, resetY, 110, BTN_H);
        resetBtn.render(ctx, mx, my, dt, alpha);

        if (status != null && statusTime > 0) {
            // Full opacity until the last 0.4 s, then a linear fade; with 0.2 s left the text is
            // at half alpha.
            float a = alpha * Anim.clamp01(statusTime / 0.4f);
            // The width is cut by 120 px so the status never runs into the 110 px reset button on
            // the same row.
            String text = field_22793.method_27523(status.getString(), (int) cw - 120);
            ctx.method_51433(field_22793, text, (int) (x + cw - field_22793.method_1727(text)),
                    (int) (resetY + 5), Anim.argb(a, statusError ? Palette.DANGER : Theme.accentLight()), false);
        }

        // Receives the raw mouse position because the modal does its own gating with confirmReset
        // and its alpha.
        if (confirmAnim > 0.01f) drawConfirm(ctx, mouseX, mouseY, dt, alpha * confirmAnim);
    }

    /**
     * Draws the section title and its wrapped description and returns the next y: 12 for the
     * title, 10 per description line and 3 of padding, so a two-line description advances by 35.
     */
    private float section(class_332 ctx, String title, String description,
                          float x, float y, float w, float alpha) {
        UiText.draw(ctx, field_22793, class_2561.method_43471(title), x, y,
                Theme.accent(0.9f * alpha), UiText.Kind.REGULAR);
        y += 12;
        for (var line : field_22793.method_1728(class_2561.method_43471(description), (int) w)) {
            ctx.method_51430(field_22793, line, (int) x, (int) y, Anim.argb(alpha, Palette.TEXT_FAINT), false);
            y += 10;
        }
        return y + 3;
    }

    /**
     * Dims the whole screen, then sizes the dialog from the wrapped warning text; keep and confirm
     * get their positions here, which is what makes them clickable.
     */
    private void drawConfirm(class_332 ctx, int mouseX, int mouseY, float dt, float alpha) {
        ctx.method_25294(0, 0, field_22789, field_22790, Anim.argb(0.55f * alpha, 0));
        float w = Math.min(300, field_22789 - 30);
        var lines = field_22793.method_1728(class_2561.method_43471("config.briratec.reset_warning"), (int) w - 28);
        // 58 px of fixed chrome plus 10 per warning line plus 18 below; three lines give 106.
        float h = 58 + lines.size() * 10 + 18;
        float x = (field_22789 - w) / 2f;
        float y = (field_22790 - h) / 2f + (1 - alpha) * 8f;
        RoundRect.shadow(ctx, x, y + 4, w, h, 10f, 18f, Anim.argb(0.6f * alpha, 0));
        RoundRect.fill(ctx, x, y, w, h, 10f, Anim.argb(0.98f * alpha, Palette.SURFACE_TOP),
                Anim.argb(0.98f * alpha, Palette.SURFACE_BOTTOM));
        RoundRect.outline(ctx, x, y, w, h, 10f, 1f, Anim.argb(0.4f * alpha, Palette.DANGER));

        Sprites.ICONS.draw(ctx, Icon.WARNING.ordinal(), x + 14, y + 13, 13, Anim.argb(alpha, Palette.DANGER));
        UiText.draw(ctx, field_22793, UiText.translatable("config.briratec.reset_title", UiText.Kind.BOLD), x + 33,
                UiText.yForCenter(UiText.Kind.BOLD, y + 19.5f),
                Anim.argb(alpha, Palette.TEXT), UiText.Kind.BOLD);
        float ty = y + 36;
        for (var line : lines) {
            ctx.method_51430(field_22793, line, (int) x + 14, (int) ty, Anim.argb(alpha, Palette.TEXT_MUTED), false);
            ty += 10;
        }

        int mx = confirmReset && alpha > 0.6f ? mouseX : -1000;
        int my = confirmReset && alpha > 0.6f ? mouseY : -1000;
        // Two equal buttons filling the 28 px inner padding with a 6 px gap; at w = 300 each is
        // 133 px.
        float bw = (w - 28 - 6) / 2f;
        keepBtn.layout(x + 14, y + h - 14 - BTN_H, bw, BTN_H);
        confirmBtn.layout(x + 14 + bw + 6, y + h - 14 - BTN_H, bw, BTN_H);
        keepBtn.render(ctx, mx, my, dt, alpha);
        confirmBtn.render(ctx, mx, my, dt, alpha);
    }

    // --- input --------------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // All clicks are swallowed, including ignored ones: while closing, while the panel is
        // below 0.6 opacity, and for any button other than the primary one.
        if (closing || open < 0.6f || button != 0) return true;
        // The warning modal swallows the whole screen.
        if (confirmReset) {
            // Keep is tried first, so confirm runs only when the click missed keep.
            if (!keepBtn.click(mouseX, mouseY)) confirmBtn.click(mouseX, mouseY);
            return true;
        }
        for (Button b : buttons) {
            // The modal buttons keep their last layout after dismissal, so they are skipped here
            // to stop a click on their old area from firing.
            if (b == keepBtn || b == confirmBtn) continue;
            if (b.click(mouseX, mouseY)) return true;
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape unwinds one layer at a time: first the modal, then the screen through the close
        // animation.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (confirmReset) confirmReset = false;
            else startClose();
            return true;
        }
        // Keys the base class's static check accepts run paste directly, but not while the modal
        // is open.
        if (!confirmReset && class_437.method_25437(keyCode)) {
            paste();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** A flat button in neutral, accent or danger style. */
    private final class Button {
        private final Supplier<class_2561> label;
        private final Runnable action;
        private final BooleanSupplier enabled;
        /** 0 neutral, 1 accent, 2 danger. */
        private final int style;

        /**
         * Public to the outer screen, which reads x and y to place the close icon and hover to
         * tint it.
         */
        float x, y, w, h, hover;
        /**
         * Stays false until the first layout call, so click refuses buttons that have never been
         * drawn.
         */
        boolean laidOut;

        private Button(Supplier<class_2561> label, Runnable action,
                       BooleanSupplier enabled, int style) {
            this.label = label;
            this.action = action;
            this.enabled = enabled;
            this.style = style;
        }

        void layout(float x, float y, float w, float h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.laidOut = true;
        }

        void render(class_332 ctx, int mouseX, int mouseY, float dt, float alpha) {
            boolean on = enabled.getAsBoolean();
            // The hover target is 0 for disabled buttons, so they never light up even under the
            // pointer.
            hover = Anim.approach(hover, (on && Controls.inside(mouseX, mouseY, x, y, w, h)) ? 1 : 0, 14f, dt);

            // The close button only draws a faint fill that brightens with hover; the screen draws
            // its icon.
            if (this == closeBtn) {
                RoundRect.fill(ctx, x, y, w, h, 5f, Anim.argb((0.04f + 0.08f * hover) * alpha, 0xFFFFFF));
                return;
            }

            // Disabled buttons render at 40% of the panel alpha.
            float a = alpha * (on ? 1f : 0.4f);
            int base = style == 2 ? Palette.DANGER : Theme.accent();
            if (style == 0) {
                RoundRect.fill(ctx, x, y, w, h, 5f, Anim.argb((0.05f + 0.07f * hover) * a, 0xFFFFFF));
                RoundRect.outline(ctx, x, y, w, h, 5f, 1f, Anim.argb((0.08f + 0.2f * hover) * a, 0xFFFFFF));
            } else {
                RoundRect.fill(ctx, x, y, w, h, 5f, Anim.argb((0.14f + 0.12f * hover) * a, base));
                RoundRect.outline(ctx, x, y, w, h, 5f, 1f, Anim.argb((0.45f + 0.4f * hover) * a, base));
            }
            // The label is trimmed to the button width minus 6 px and centered horizontally from
            // its measured width.
            String text = field_22793.method_27523(label.get().getString(), (int) (w - 6));
            float tw = field_22793.method_1727(text);
            int color = style == 2 ? Palette.DANGER
                    : style == 1 ? Theme.accentLight()
                    : Theme.mix(Palette.TEXT_MUTED, Palette.TEXT, hover);
            UiText.draw(ctx, field_22793, class_2561.method_43470(text), x + (w - tw) / 2f,
                    UiText.yForCenter(UiText.Kind.REGULAR, y + h / 2f),
                    Anim.argb(a, color), UiText.Kind.REGULAR);
        }

        /** @return whether the click landed on this button. */
        boolean click(double mouseX, double mouseY) {
            // Uses the bounds from the last render, so a click matches what was drawn in the
            // previous frame.
            if (laidOut && enabled.getAsBoolean() && Controls.inside(mouseX, mouseY, x, y, w, h)) {
                playClick();
                action.run();
                return true;
            }
            return false;
        }
    }
}
