/*
 * Draws an eight-slice radial menu in the middle of the screen and decides each frame, by polling
 * whether the module's key is still held, whether to say the hovered slot's phrase, stay open for
 * a click, or close. Rendering and input share the hovered, picking, sticky and closing fields.
 * Closing only raises a flag, and the render pass hands back to the parent once the open animation
 * has faded out. drawPicker computes the picker panel's bounds every frame, and the click and
 * scroll handlers reuse them, so a click relies on a prior render for its geometry.
 */
package dev.briratec.ui.screen;

import dev.briratec.compat.KScreen;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.settings.PhraseWheelModule;
import dev.briratec.net.BriraTecNet;
import dev.briratec.phrase.Phrases;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.render.ArcRenderer;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.widget.MenuWidget;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

/**
 * The phrase wheel: eight slices, each holding a phrase.
 *
 * <p>It works like a radial menu — hold the wheel key, point at a slice, let go
 * to say it. A quick tap (under a quarter of a second) instead leaves the wheel
 * open so you can click once; a plain click also says the phrase. Right-click a
 * slice to assign a phrase. Edit mode keeps the wheel open until Escape and
 * turns plain clicks into assignment. The hub ring shows the remaining phrase
 * cooldown.
 */
public final class PhraseWheelScreen extends KScreen {

    /**
     * Screen restored through method_1507 when the close animation has nearly faded out.
     */
    private final class_437 parent;
    /**
     * In edit mode, plain clicks open the picker, a click outside the wheel does not close it, and
     * the wheel key cannot dismiss it.
     */
    private final boolean editMode;
    private final PhraseWheelModule module;
    /**
     * Supplies the per-frame delta that drives every Anim.approach call and the time counter.
     */
    private final FrameClock clock = new FrameClock();

    /**
     * Ring radii before scaling; sectionAt accepts distances from INNER - 6 = 24 up to OUTER + 40
     * = 122 pixels from the centre.
     */
    private static final float OUTER = 82f;
    private static final float INNER = 30f;
    /** Angular gap between slices, as a fraction of the full circle. */
    private static final float GAP = 0.008f;

    /**
     * Per-slot highlight in 0..1, eased toward 1 only for the hovered slot; it grows the slice and
     * shifts its colour.
     */
    private final float[] hover = new float[8];
    /**
     * Open animation in 0..1, also used as the global alpha.
     */
    private float open;
    /**
     * Seconds since the screen opened; a release before 0.25 counts as a tap.
     */
    private float time;
    private boolean closing;
    /**
     * When true, the per-frame key-release check is skipped, so the wheel stays open until a
     * click, Escape or a second key press.
     */
    private boolean sticky;
    /**
     * -1 means no slot; the value is frozen while closing or picking.
     */
    private int hovered = -1;
    // picker state
    private int picking = -1;
    /**
     * Slot number shown in the picker title; it survives picking being reset to -1, so the fading
     * panel keeps its text.
     */
    private int pickerSlot;
    private float pickerAnim;
    private float pickerScroll;
    /**
     * Set by drawPicker and read by the click and scroll handlers.
     */
    private float pickerX, pickerY, pickerW, pickerH;

    public PhraseWheelScreen(class_437 parent, boolean editMode) {
        super(class_2561.method_43471("phrase.briratec.title"));
        this.parent = parent;
        this.editMode = editMode;
        this.module = ModuleManager.get(PhraseWheelModule.class);
        // Edit mode starts sticky, so letting go of the key never closes it.
        this.sticky = editMode;
    }

    @Override
    protected void method_25426() {
        Sprites.ensure(field_22787.method_22683().method_4495());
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
        // Only flags the close so the fade-out can run; the actual screen switch happens in the
        // render method.
        closing = true;
    }

    private void playClick() {
        // The click sound is gated by the ClickGui module's sounds setting.
        if (ModuleManager.get(ClickGuiModule.class).sounds.isOn()) MenuWidget.playClickSound();
    }

    // ---- geometry ----

    private int sectionAt(double mouseX, double mouseY) {
        // Offsets from the screen centre ignore the render scale, so the hit area stays full size
        // while the drawing grows from 0.85 to 1.
        double dx = mouseX - field_22789 / 2.0;
        double dy = mouseY - field_22790 / 2.0;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d < INNER - 6 || d > OUTER + 40) return -1;
        // atan2(dx, -dy) is 0 straight up and grows clockwise because screen y points down.
        // Example: dx = 50, dy = 0 gives π/2, which is 0.25 turns, and (0.25 + 0.0625) * 8 = 2.5
        // floors to slot 2.
        double turns = Math.atan2(dx, -dy) / (Math.PI * 2); // angle from top, clockwise
        if (turns < 0) turns += 1.0;
        // shift by half a slice so slice 0 is centred on the top
        return (int) Math.floor((turns + 0.0625) * 8) % 8;
    }

    private void say(int slot) {
        String id = module.slot(slot);
        // If Phrases.say reports false, the wheel stays open.
        if (id != null && Phrases.say(id)) closing = true;
    }

    // ---- render ----

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        float dt = clock.tick();
        time += dt;
        // Closing eases faster (rate 16) than opening (13).
        open = Anim.approach(open, closing ? 0f : 1f, closing ? 16f : 13f, dt);
        // Returning skips drawing for the frame in which the screen is replaced.
        if (closing && open < 0.03f) {
            field_22787.method_1507(parent);
            return;
        }

        // releasing the key says the hovered phrase; a quick tap leaves the wheel open for a click
        if (!sticky && !closing && picking < 0) {
            // Polling the live key state each frame lets a release be seen without any key-up
            // event reaching this screen.
            boolean held = class_3675.method_15987(
                    field_22787.method_22683().method_4490(), module.key.key());
            if (!held) {
                if (hovered >= 0 && module.slot(hovered) != null) {
                    say(hovered);
                    // Forces a close even when say left the wheel open, so a release over a filled
                    // slot always closes.
                    if (!closing) closing = true;
                } else if (time < 0.25f) {
                    // Only reached when no filled slot is hovered.
                    sticky = true; // quick tap: keep it open for one click
                } else {
                    closing = true;
                }
            }
        }

        float alpha = open;
        // Full-screen dim at 35% of the current alpha.
        ctx.method_25294(0, 0, field_22789, field_22790, Anim.argb(0.35f * alpha, 0));

        float cx = field_22789 / 2f;
        float cy = field_22790 / 2f;
        float scale = 0.85f + 0.15f * Anim.easeOutCubic(open);
        boolean interactive = !closing && picking < 0;
        // Keeping the last hover while not interactive holds the highlight steady during the fade
        // and while picking.
        hovered = interactive ? sectionAt(mouseX, mouseY) : hovered;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, cy, 0);
        ctx.method_51448().method_22905(scale, scale, 1f);

        // mid = 56 and thickness = 52, so each sector spans the whole band from INNER to OUTER.
        float mid = (OUTER + INNER) / 2f;
        float thickness = OUTER - INNER;
        RoundRect.shadow(ctx, -OUTER, -OUTER, OUTER * 2, OUTER * 2, OUTER, 16f, Anim.argb(0.45f * alpha, 0));

        for (int i = 0; i < 8; i++) {
            hover[i] = Anim.approach(hover[i], i == hovered ? 1f : 0f, 16f, dt);
            // Slice i is centred at i/8 turn; it starts half a slice back plus GAP. Because 0.125
            // - 2 * 0.008 = 0.109, both sides get the gap. For i = 0 the slice spans -0.0545 to
            // 0.0545.
            float start = (i - 0.5f) / 8 + GAP;
            float length = 0.109f;
            boolean filled = module.slot(i) != null;
            int base = Anim.argb((0.82f + 0.1f * hover[i]) * alpha,
                    Theme.mix(0x141417, Theme.accent(), 0.18f * hover[i]));
            ArcRenderer.sector(ctx, 0, 0, mid + 2 * hover[i], thickness + 3 * hover[i], start, length, base);
            if (hover[i] > 0.01f) {
                ArcRenderer.sector(ctx, 0, 0, OUTER + 2 * hover[i], 2, start, length, Theme.accent(hover[i] * alpha));
            }

            // slot label
            double angle = (i / 8.0) * Math.PI * 2;
            // Labels sit on the middle radius at the same clockwise-from-top angle that sectionAt
            // uses.
            float lx = (float) Math.sin(angle) * (mid + 2 * hover[i]);
            float ly = (float) -Math.cos(angle) * (mid + 2 * hover[i]);
            String id = module.slot(i);
            Phrases.Phrase phrase = id == null ? null : Phrases.get(id);
            // Falls back to the raw id for an unknown phrase and to a dash for an empty slot.
            String label = phrase != null ? phrase.name() : (filled ? id : "—");
            label = field_22793.method_27523(label, 44);
            int color = phrase != null ? Theme.mix(Palette.TEXT, Theme.accentLight(), hover[i]) : Palette.TEXT_FAINT;
            ctx.method_51433(field_22793, label,
                    Math.round(lx - field_22793.method_1727(label) / 2f), Math.round(ly - 4), Anim.argb(alpha, color), false);
        }

        // hub
        RoundRect.fill(ctx, -INNER + 3, -INNER + 3, (INNER - 3) * 2, (INNER - 3) * 2, INNER - 3,
                Anim.argb(0.9f * alpha, 0x0E0E11));
        // The ring fills cooldown / 1600 of a turn, so 800 draws half a ring.
        long cooldown = Phrases.cooldownLeft();
        if (cooldown > 0) {
            ArcRenderer.ring(ctx, 0, 0, INNER - 6, 2f, cooldown / 1600f, Theme.accent(0.8f * alpha));
        }
        // a note glyph over a slot with a known phrase, otherwise the title
        class_2561 center;
        // The note shows only when the hovered slot holds an id that Phrases recognises.
        if (hovered >= 0 && module.slot(hovered) != null && Phrases.get(module.slot(hovered)) != null) {
            center = class_2561.method_43470("\u266a"); // ♪
        } else {
            center = class_2561.method_43471(editMode ? "phrase.briratec.edit" : "phrase.briratec.title");
        }
        String c = field_22793.method_27523(center.getString(), 50);
        ctx.method_51433(field_22793, c, Math.round(-field_22793.method_1727(c) / 2f), -4, Anim.argb(alpha, Theme.accentLight()), false);

        // The hint and picker are drawn after the pop, so they are not scaled.
        ctx.method_51448().method_22909();

        // hint
        class_2561 hint = class_2561.method_43471(editMode ? "phrase.briratec.hint_edit" : "phrase.briratec.hint");
        float hw = field_22793.method_27525(hint);
        ctx.method_51439(field_22793, hint, Math.round(cx - hw / 2f), Math.round(cy + OUTER + 18),
                Anim.argb(0.75f * alpha, Palette.TEXT_MUTED), false);
        // The local-only notice appears only when the server lacks support and field_1687 is set.
        if (!BriraTecNet.serverSupported() && field_22787.field_1687 != null) {
            class_2561 local = class_2561.method_43471("phrase.briratec.local_only");
            ctx.method_51439(field_22793, local, Math.round(cx - field_22793.method_27525(local) / 2f),
                    Math.round(cy + OUTER + 30), Anim.argb(0.6f * alpha, Palette.TEXT_FAINT), false);
        }

        // picker
        pickerAnim = Anim.approach(pickerAnim, picking >= 0 ? 1f : 0f, 14f, dt);
        // The picker is still drawn after picking resets, until pickerAnim decays below 0.01.
        if (pickerAnim > 0.01f) {
            drawPicker(ctx, mouseX, mouseY, alpha * pickerAnim);
        }
    }

    private void drawPicker(class_332 ctx, int mouseX, int mouseY, float alpha) {
        List<Phrases.Phrase> phrases = Phrases.all();
        pickerW = 170;
        float rowH = 16;
        int rows = phrases.size() + 1; // +1 for "empty"
        // Height is 26 plus the larger of rows * 16 and 40, capped at screen height minus 40. With
        // 3 phrases, rows = 4, which gives 26 + 64 = 90.
        pickerH = Math.min(field_22790 - 40f, 26 + Math.max(rows * rowH, 40));
        pickerX = field_22789 / 2f + OUTER + 24;
        // If the panel would come within 8 px of the right edge, it is centred over the wheel
        // instead.
        if (pickerX + pickerW > field_22789 - 8) pickerX = field_22789 / 2f - pickerW / 2f;
        pickerY = field_22790 / 2f - pickerH / 2f;

        RoundRect.shadow(ctx, pickerX, pickerY + 4, pickerW, pickerH, 10, 16, Anim.argb(0.5f * alpha, 0));
        RoundRect.fill(ctx, pickerX, pickerY, pickerW, pickerH, 10, Anim.argb(0.96f * alpha, Palette.PANEL_TOP),
                Anim.argb(0.96f * alpha, Palette.PANEL_BOTTOM));
        RoundRect.outline(ctx, pickerX, pickerY, pickerW, pickerH, 10, 1f, Theme.accent(0.4f * alpha));
        UiText.draw(ctx, field_22793, class_2561.method_43469("phrase.briratec.pick", pickerSlot + 1),
                pickerX + 10, pickerY + 8, Theme.accent(alpha), UiText.Kind.REGULAR);

        // The click handler assumes this same 22 px offset for the first row.
        float y = pickerY + 22;
        // wrap the hint so it stays inside the panel
        if (phrases.isEmpty()) {
            for (class_5481 line : field_22793.method_1728(class_2561.method_43471("phrase.briratec.none"), (int) pickerW - 20)) {
                ctx.method_51430(field_22793, line, (int) pickerX + 10, (int) y, Anim.argb(alpha, Palette.TEXT_FAINT), false);
                y += 10;
            }
        }
        // Rows are clipped between pickerY + 20 and 4 px above the panel's bottom.
        ctx.method_44379((int) pickerX, (int) (pickerY + 20), (int) (pickerX + pickerW), (int) (pickerY + pickerH - 4));
        float listY = y - pickerScroll;
        // with no presets only the hint is shown, not the "empty" row
        int shownRows = phrases.isEmpty() ? 0 : rows;
        for (int i = 0; i < shownRows; i++) {
            float ry = listY + i * rowH;
            // The extra y test stops rows scrolled up under the title from highlighting.
            boolean over = Controls.inside(mouseX, mouseY, pickerX + 4, ry, pickerW - 8, rowH)
                    && mouseY > pickerY + 20;
            // Row 0 is the clear option; row i maps to phrases[i - 1].
            String label = i == 0 ? class_2561.method_43471("phrase.briratec.empty").getString() : phrases.get(i - 1).name();
            boolean current = i == 0 ? module.slot(pickerSlot) == null
                    : phrases.get(i - 1).id().equals(module.slot(pickerSlot));
            if (current) RoundRect.fill(ctx, pickerX + 4, ry, pickerW - 8, rowH, 5, Theme.accent(0.2f * alpha));
            else if (over) RoundRect.fill(ctx, pickerX + 4, ry, pickerW - 8, rowH, 5, Anim.argb(0.06f * alpha, 0xFFFFFF));
            ctx.method_51433(field_22793, field_22793.method_27523(label, (int) pickerW - 24), (int) pickerX + 12,
                    (int) (ry + 4), Anim.argb(alpha, i == 0 ? Palette.TEXT_FAINT : Palette.TEXT), false);
        }
        // Ends the clipping opened before the row loop.
        ctx.method_44380();
    }

    // ---- input ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While closing, every click is swallowed.
        if (closing) return true;
        if (picking >= 0) {
            List<Phrases.Phrase> phrases = Phrases.all();
            if (Controls.inside(mouseX, mouseY, pickerX, pickerY, pickerW, pickerH)) {
                if (!phrases.isEmpty()) {
                    float listY = pickerY + 22 - pickerScroll;
                    // Example with scroll 0: a click at pickerY + 22 + 40 gives index 2, which
                    // assigns phrases[1].
                    int index = (int) Math.floor((mouseY - listY) / 16);
                    if (index >= 0 && index <= phrases.size() && mouseY > pickerY + 20) {
                        module.setSlot(picking, index == 0 ? null : phrases.get(index - 1).id());
                        playClick();
                        picking = -1;
                    }
                }
                // Clicks inside the panel but not on a row are consumed and keep the picker open.
                return true;
            }
            // A click outside the panel dismisses only the picker.
            picking = -1;
            return true;
        }
        int section = sectionAt(mouseX, mouseY);
        if (section < 0) {
            // In edit mode, a click outside the wheel is ignored rather than closing it.
            if (!editMode) closing = true;
            return true;
        }
        // Setting sticky keeps the later key release from closing the wheel while assigning.
        if (button == 1 || editMode) {
            playClick();
            picking = section;
            pickerSlot = section;
            pickerScroll = 0;
            sticky = true;
        } else if (button == 0) {
            // Other buttons on a slot do nothing.
            say(section);
        }
        return true;
    }

    @Override
    protected boolean onScroll(double mouseX, double mouseY, double amount) {
        if (picking >= 0) {
            // Maximum scroll is the list height minus the visible height, never below 0. Each
            // scroll unit moves 20 px.
            float max = Math.max(0, (Phrases.all().size() + 1) * 16f - (pickerH - 26));
            pickerScroll = Anim.clamp(pickerScroll - (float) amount * 20, 0, max);
            return true;
        }
        return superScroll(mouseX, mouseY, amount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape backs out of the picker first, and closes the wheel only on a second press.
            if (picking >= 0) picking = -1;
            else closing = true;
            return true;
        }
        // Outside edit mode, a second press of the wheel key dismisses a sticky wheel.
        if (sticky && picking < 0 && module.key.matches(keyCode) && !editMode) {
            closing = true; // pressing the key again dismisses
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
