/*
 * Shows a panel for choosing which blocks the XRay module marks and for editing each marked
 * block's colour, with a searchable block list on the left and the selected block's colour control
 * plus two action buttons on the right. The constructor builds the full list once. Each frame, the
 * drawing method rebuilds the filtered list when the search text or the module's version has
 * changed, then stores the list, close-button and action-button bounds that the mouse handlers
 * read back. Marking changes go straight to the module, and the colour control is re-synced
 * through `select` whenever the selection moves. Closing only sets a flag, and the parent screen
 * is restored once the fade-out finishes.
 */
package dev.briratec.ui.screen;

import dev.briratec.compat.KScreen;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.unsafe.XRayModule;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.setting.ColorSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.clickgui.KeyCapture;
import dev.briratec.ui.clickgui.ScrollBar;
import dev.briratec.ui.clickgui.TextBox;
import dev.briratec.ui.clickgui.widget.SettingWidget;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.widget.MenuWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Pick blocks to outline through walls. Several can be marked at once — the
 * list shows a swatch for every block that is on — and the right-hand panel
 * edits the colour of the selected one.
 */
public final class XRayScreen extends KScreen implements GuiContext {
    /**
     * Height of one list row in pixels, shared by drawing, scroll limits, wheel steps and the
     * click-to-index maths.
     */
    private static final float ROW = 18f;

    private final class_437 parent;
    private final XRayModule module;
    private final ClickGuiModule guiSettings;

    private record Entry(class_2248 block, String name, String id, class_1799 icon) {
    }

    private final FrameClock clock = new FrameClock();
    /**
     * Every listed block, sorted by display name in the constructor and never changed afterwards.
     */
    private final List<Entry> all = new ArrayList<>();
    /**
     * The visible rows in display order, with marked entries first; rebuilt only by `refresh` and
     * indexed by both the hover array and click handling.
     */
    private List<Entry> filtered = new ArrayList<>();
    /**
     * Null at first, so the first `refresh` always builds the list even for an empty query.
     */
    private String appliedQuery;
    /**
     * Starts at -1 so the first comparison with the module's version fails and the list is built.
     */
    private int appliedVersion = -1;

    private final TextBox search;

    /// A single block-colour control, embedded into the right-hand panel.
    private final ColorSetting colorSetting;
    private final SettingWidget<?> colorWidget;
    private class_2248 current;
    /// Set while we push the mapped colour into [#colorSetting] so the change
    /// listener doesn't immediately write it straight back as a new binding.
    private boolean syncing;

    /**
     * The widget that currently receives keys and typed characters; null means typed text goes to
     * the search box.
     */
    private KeyCapture focused;
    /**
     * Set by any `focus` call during a click, so the click handler can tell whether the clicked
     * widget claimed focus.
     */
    private boolean focusTouched;
    /**
     * Tells the widget losing focus only when focus really moves to another capture, or to null.
     */
    @Override public void focus(KeyCapture capture) {
        focusTouched = true;
        if (focused != null && focused != capture) focused.onFocusLost();
        focused = capture;
    }
    @Override public KeyCapture focused() { return focused; }
    /**
     * Target of an active drag; mouse-drag events go to it until the mouse is released.
     */
    private GuiContext.DragTarget dragging;
    @Override public void startDrag(GuiContext.DragTarget widget) { dragging = widget; }
    @Override public void playClick() {
        if (guiSettings.sounds.isOn()) MenuWidget.playClickSound();
    }
    @Override public float time() { return time; }
    @Override public float animationSpeed() { return guiSettings.animationSpeed.floatValue(); }

    /**
     * Seconds since the screen first drew, summed from the frame clock; it only advances while
     * frames are drawn.
     */
    private float time;
    /**
     * Open animation progress from 0 to 1; it drives alpha, the panel's slide offset and whether
     * input is accepted.
     */
    private float open;
    private boolean closing;

    private float scroll;
    private float scrollTarget;
    private float maxScroll;
    /**
     * Hover fade per row, indexed by position in `filtered`; it is reallocated whenever the list
     * size changes.
     */
    private float[] hover = new float[0];
    private final ScrollBar listBar = new ScrollBar();

    // Panel and list bounds, recomputed every frame.
    private float px, py, pw, ph;
    /**
     * List rectangle from the last frame, read by the click and scroll handlers, so clicks always
     * match what was just drawn.
     */
    private float listX, listY, listW, listH;
    private float rightX;

    /**
     * Looks up the module and the GUI settings, lists blocks, and wires the one shared colour
     * control to the module.
     */
    public XRayScreen(class_437 parent) {
        super(class_2561.method_43471("xray.briratec.title"));
        this.parent = parent;
        this.module = ModuleManager.get(XRayModule.class);
        this.guiSettings = ModuleManager.get(ClickGuiModule.class);

        // Three specific registry entries are skipped; every other registered block gets a row.
        for (class_2248 block : class_7923.field_41175) {
            if (block == class_2246.field_10124 || block == class_2246.field_10543
                    || block == class_2246.field_10243) continue;
            // Blocks with no item get an empty stack, and no icon is drawn for them.
            class_1799 icon = block.method_8389() == class_1802.field_8162
                    ? class_1799.field_8037
                    : new class_1799(block.method_8389());
            // The display name is kept for sorting and case-folded matching, and the registry id
            // string is kept for matching as typed.
            all.add(new Entry(block, block.method_9518().getString(),
                    class_7923.field_41175.method_10221(block).toString(), icon));
        }
        // Case-insensitive order, so for example "dirt" and "Diamond Ore" sort as if both were
        // lower case.
        all.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));

        // The search box accepts any text up to 40 characters, because its filter always returns
        // true.
        search = new TextBox(this, 40, s -> true, class_2561.method_43471("xray.briratec.search"), Icon.SEARCH);

        // One colour control for the selected block; changes are written back
        // to the module only while that block is marked.
        colorSetting = new ColorSetting("color", 0xFFFFFF, 0x4FE3E8, 0xF5C842, 0x3FD27A, 0xEF4B4B, 0xA77BF3);
        colorSetting.setOwner(module);
        colorSetting.onChange(rgb -> {
            if (!syncing && current != null && module.blocks().containsKey(current)) {
                module.setBlock(current, rgb);
            }
        });
        // Created after the listener is attached, so the widget edits the already-wired setting.
        colorWidget = SettingWidget.create(colorSetting, this);
    }

    /**
     * Falls back to the static client accessor when the screen field is still null, then prepares
     * sprite and overlay resources before the first frame.
     */
    @Override protected void method_25426() {
        class_310 client = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
        Sprites.ensure(client.method_22683().method_4495());
        Overlays.ensure();
    }

    @Override public boolean method_25421() { return false; }
    @Override public boolean method_25422() { return false; }

    /**
     * Close requests only start the fade-out; the drawing method swaps to the parent when it ends.
     */
    @Override public void method_25419() { closing = true; }

    /**
     * Loads the block's stored colour, or white if it is unmarked, into the shared control; the
     * flag keeps the change listener from writing that value back to the module.
     */
    private void select(class_2248 block) {
        current = block;
        Integer rgb = module.blocks().get(block);
        syncing = true;
        colorSetting.set(rgb != null ? rgb : 0xFFFFFF);
        syncing = false;
    }

    /// Rebuilds the visible list only when the filter actually changed, and
    /// floats the marked blocks to the top so the selection is never lost.
    private void refresh() {
        // Trimmed and lower-cased, so " Ore" and "ore" give the same filter and skip a rebuild.
        String query = search.text().trim().toLowerCase(Locale.ROOT);
        if (query.equals(appliedQuery) && module.version() == appliedVersion) return;
        boolean filterChanged = !query.equals(appliedQuery);
        appliedQuery = query;
        appliedVersion = module.version();

        List<Entry> marked = new ArrayList<>();
        List<Entry> rest = new ArrayList<>();
        // Entries matching by name or id go to the marked list if the module holds them, otherwise
        // to the rest; an empty query lets everything through.
        for (Entry entry : all) {
            if (!query.isEmpty()
                    && !entry.name().toLowerCase(Locale.ROOT).contains(query)
                    && !entry.id().contains(query)) continue;
            (module.blocks().containsKey(entry.block()) ? marked : rest).add(entry);
        }
        // Appending the rest to the marked list gives marked-first order while keeping the
        // alphabetical order inside each group.
        marked.addAll(rest);
        filtered = marked;

        // Only a new filter should jump to the top — toggling a block mutates
        // the backing set and would otherwise yank the list out from under the
        // cursor.
        if (filterChanged) scrollTarget = 0f;
    }

    /**
     * Advances the clock and open animation, rebuilds the list if needed, then draws the panel and
     * records bounds for the input handlers.
     */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        float dt = clock.tick();
        time += dt;
        open = Anim.approach(open, closing ? 0f : 1f, closing ? 15f : 10f, dt);

        if (closing && open < 0.02f) {
            // Closing animation finished: hand control back to the parent screen.
            if (field_22787 != null) field_22787.method_1507(parent);
            return;
        }

        refresh();
        float a = open;
        boolean inWorld = field_22787 != null && field_22787.field_1687 != null;
        context.method_25294(0, 0, this.field_22789, this.field_22790,
                Anim.argb((inWorld ? 0.62f : 1f) * a, inWorld ? 0x050506 : 0x0B0B0D));

        // Panel is at most 440 by 290 and keeps a 10 px margin; while opening it starts 12 px
        // lower and slides up as `open` nears 1.
        pw = Math.min(440f, this.field_22789 - 20f);
        ph = Math.min(290f, this.field_22790 - 20f);
        px = (this.field_22789 - pw) / 2f;
        py = (this.field_22790 - ph) / 2f + (1f - open) * 12f;

        // Moving the pointer to -1000 turns off all hover effects while closing or before the
        // panel is 60 percent open.
        int hmx = !closing && open > 0.6f ? mouseX : -1000;
        int hmy = !closing && open > 0.6f ? mouseY : -1000;

        RoundRect.shadow(context, px, py + 6, pw, ph, 12f, 22f, Anim.argb(0.6f * a, 0));
        RoundRect.fill(context, px, py, pw, ph, 12f,
                Anim.argb(0.97f * a, Palette.PANEL_TOP), Anim.argb(0.97f * a, Palette.PANEL_BOTTOM));
        RoundRect.outline(context, px, py, pw, ph, 12f, 1f, Anim.argb(0.08f * a, 0xFFFFFF));

        // Title row.
        Sprites.ICONS.draw(context, Icon.EYE.ordinal(), px + 14, py + 12, 11,
                Anim.argb(a, Theme.accent()));
        UiText.draw(context, this.field_22793, UiText.translatable("xray.briratec.title", UiText.Kind.BOLD), px + 30, UiText.yForCenter(UiText.Kind.BOLD, py + 17.5f),
                Anim.argb(a, Palette.TEXT), UiText.Kind.BOLD);

        float cx = px + pw - 30, cy = py + 9;
        boolean closeHover = Controls.inside(hmx, hmy, cx, cy, 18, 18);
        RoundRect.fill(context, cx, cy, 18, 18, 5f, Anim.argb((closeHover ? 0.12f : 0.04f) * a, 0xFFFFFF));
        Sprites.ICONS.draw(context, Icon.CLOSE.ordinal(), cx + 4.5f, cy + 4.5f, 9,
                Anim.argb(a, closeHover ? Theme.accentLight() : Palette.TEXT_MUTED));
        // Stored so the click handler tests the exact box drawn this frame.
        closeX = cx;
        closeY = cy;

        // Left: block search + scrolling list.
        listX = px + 12;
        // The list takes the width left after the 160 px right column and its gaps; with a 440 px
        // panel that is 250 px.
        listW = pw - 160 - 30;
        search.render(context, this.field_22793, listX, py + 32, listW, 18, dt, a);

        listY = py + 56;
        listH = (py + ph - 12) - listY;
        // Reset only on a size change, so a same-size reorder keeps the old per-position fades.
        if (hover.length != filtered.size()) hover = new float[filtered.size()];

        // Example: with a 290 px panel the list is 222 px tall, and 20 rows of 18 px give a max
        // scroll of 138.
        maxScroll = Math.max(0, filtered.size() * ROW - listH);
        scrollTarget = Anim.clamp(scrollTarget, 0, maxScroll);
        scroll = Anim.approach(scroll, scrollTarget, 18f, dt);

        // The list rectangle set here bounds row drawing until the matching call after the loop.
        context.method_44379((int) listX, (int) listY, (int) Math.ceil(listX + listW), (int) Math.ceil(listY + listH));
        // Only the rows in view are drawn: with scroll 40 and height 222, rows 2 through 15 are
        // visited, or fewer if the list is shorter.
        int first = Math.max(0, (int) (scroll / ROW));
        // Two extra rows cover the partially visible ones at the edges.
        int last = Math.min(filtered.size(), first + (int) (listH / ROW) + 2);
        for (int i = first; i < last; i++) {
            Entry entry = filtered.get(i);
            float ry = listY + i * ROW - scroll;
            // A row counts as hovered only where it overlaps the list area, so a row scrolled half
            // above the list does not react outside it.
            boolean over = Controls.inside(hmx, hmy, listX, Math.max(ry, listY), listW, ROW)
                    && Controls.inside(hmx, hmy, listX, listY, listW, listH);
            this.hover[i] = Anim.approach(this.hover[i], over ? 1f : 0f, 14f, dt);

            Integer mapped = module.blocks().get(entry.block());
            boolean isCurrent = entry.block() == current;
            if (isCurrent) {
                RoundRect.fillHorizontal(context, listX, ry, listW, ROW, 5f,
                        Theme.accent(0.18f * a), Theme.accent(0.04f * a));
            } else if (this.hover[i] > 0.01f) {
                RoundRect.fill(context, listX, ry, listW, ROW, 5f, Anim.argb(0.05f * this.hover[i] * a, 0xFFFFFF));
            }

            // Item icon of the block, if it has one.
            class_1799 stack = entry.icon();
            // Icons appear only after alpha passes one half, and they disappear early during
            // fade-out.
            if (!stack.method_7960() && a > 0.5f) {
                context.method_51448().method_22903();
                context.method_51448().method_46416(listX + 3, ry + 1, 0);
                context.method_51427(stack, 0, 0);
                context.method_51448().method_22909();
            }

            int nameColor = mapped != null ? Palette.TEXT : Theme.mix(Palette.TEXT_MUTED, Palette.TEXT, this.hover[i]);
            // The name is trimmed to leave room for the 23 px icon column and the swatch at the
            // right edge.
            String label = this.field_22793.method_27523(entry.name(), (int) (listW - 50));
            context.method_51433(this.field_22793, label, (int) (listX + 23), (int) (ry + 5), Anim.argb(a, nameColor), false);

            // A swatch, so you can read what is colour-bound without opening it.
            float sw = listX + listW - 18, sh = 10, sy = ry + 4;
            if (mapped != null) {
                RoundRect.fill(context, sw, sy, sh, sh, 3, Anim.argb(a, mapped));
                RoundRect.outline(context, sw - 1.5f, sy - 1.5f, sh + 3, sh + 3, 4, 1f, Theme.accent(a));
            } else {
                RoundRect.outline(context, sw, sy, sh, sh, 3, 1f, Anim.argb(0.3f * a, 0xFFFFFF));
            }
        }
        context.method_44380();

        // The scroll bar sits 3 px right of the list and uses the list height both as its track
        // and as the visible extent.
        listBar.render(context, listX + listW + 3, listY, listH, scroll, maxScroll, listH, hmx, hmy, dt, a);

        // Right: colour options of the selected block.
        rightX = px + pw - 160 - 12;
        float ry = py + 34;
        UiText.draw(context, this.field_22793, class_2561.method_43469("xray.briratec.selected", module.blocks().size()), rightX, ry,
                Theme.accent(a), UiText.Kind.REGULAR);
        ry += 16;

        // The icon is rebuilt here from the block rather than taken from its list entry, so the
        // selection shows even when filtered out.
        if (current != null) {
            class_1799 stack = current.method_8389() == class_1802.field_8162
                    ? class_1799.field_8037 : new class_1799(current.method_8389());
            if (!stack.method_7960() && a > 0.5f) context.method_51427(stack, (int) rightX, (int) ry);
            String selectedName = this.field_22793.method_27523(current.method_9518().getString(), 138);
            context.method_51433(this.field_22793, selectedName, (int) rightX + 20, (int) ry + 4, Anim.argb(a, Palette.TEXT), false);
            ry += 22;

            // The colour widget is drawn only for a marked block; the click handler uses the same
            // condition so a hidden widget cannot take clicks.
            if (module.blocks().containsKey(current)) {
                colorWidget.render(context, this.field_22793, rightX, ry, 160, hmx, hmy, dt, a);
                ry += colorWidget.height() + 6;
            } else {
                context.method_51433(this.field_22793, this.field_22793.method_27523(
                        class_2561.method_43471("xray.briratec.not_selected").getString(), 160),
                        (int) rightX, (int) ry, Anim.argb(a, Palette.TEXT_FAINT), false);
                ry += 14;
            }
        } else {
            // With nothing selected, the hint is wrapped to the 160 px column, 10 px per line.
            for (class_5481 line : this.field_22793.method_1728(class_2561.method_43471("xray.briratec.hint"), 160)) {
                context.method_51430(this.field_22793, line, (int) rightX, (int) ry, Anim.argb(a, Palette.TEXT_FAINT), false);
                ry += 10;
            }
            ry += 6;
        }

        // Actions, pinned to the bottom: clear every block, or apply the preset.
        float bx = rightX;
        // Clear sits 12 px above the panel bottom and the preset button 22 px above it, whatever
        // the right column holds.
        float by = py + ph - 12 - 18;
        button(context, 0, "xray.briratec.clear", bx, by, 160, hmx, hmy, a, false);
        button(context, 1, "xray.briratec.preset", bx, by - 22, 160, hmx, hmy, a, true);
    }

    // Stashed bounds for the close and action buttons.
    private float closeX, closeY;
    /**
     * Four floats per button slot: x, y, width and height; the width stays 0 until a slot is first
     * drawn.
     */
    private float[] buttons = new float[12];

    /**
     * Draws one action button and records its bounds in its slot, so hit tests use the last drawn
     * position.
     */
    private void button(class_332 context, int slot, String key, float bx, float by, float bw,
                        int mouseX, int mouseY, float a, boolean primary) {
        buttons[slot * 4] = bx;
        buttons[slot * 4 + 1] = by;
        buttons[slot * 4 + 2] = bw;
        buttons[slot * 4 + 3] = 18;

        boolean hover = Controls.inside(mouseX, mouseY, bx, by, bw, 18);
        int tint = primary ? Theme.accent() : 0xFFFFFF;
        RoundRect.fill(context, bx, by, bw, 18, 5f,
                Anim.argb((primary ? 0.14f : 0.05f) * a + (hover ? 0.08f * a : 0f), tint));
        RoundRect.outline(context, bx, by, bw, 18, 5f, 1f,
                Anim.argb((primary ? 0.5f : 0.12f) * a, tint));
        class_2561 buttonText = class_2561.method_43471(key);
        float tw = this.field_22793.method_27525(buttonText);
        UiText.draw(context, this.field_22793, buttonText, bx + (bw - tw) / 2f, UiText.yForCenter(UiText.Kind.REGULAR, by + 9),
                Anim.argb(a, primary ? Theme.accentLight() : Palette.TEXT), UiText.Kind.REGULAR);
    }

    /**
     * A zero width means the slot was never drawn, and then it never matches.
     */
    private boolean inButton(int slot, double mouseX, double mouseY) {
        return buttons[slot * 4 + 2] > 0 && Controls.inside(mouseX, mouseY, buttons[slot * 4],
                buttons[slot * 4 + 1], buttons[slot * 4 + 2], buttons[slot * 4 + 3]);
    }

    /**
     * Swallows clicks while closing or still opening, and drops the current focus if the click
     * handler did not call `focus` again.
     */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (closing || open < 0.6f) return true;
        focusTouched = false;
        boolean handled = handleClick(mouseX, mouseY, button);
        if (!focusTouched && focused != null) focus(null);
        return handled || super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Checks targets in a fixed order: close, search, scroll bar, action buttons, list rows,
     * colour widget, then the panel body.
     */
    private boolean handleClick(double mouseX, double mouseY, int button) {
        if (Controls.inside(mouseX, mouseY, closeX, closeY, 18, 18)) {
            playClick();
            closing = true;
            return true;
        }
        if (search.contains(mouseX, mouseY)) {
            search.click();
            return true;
        }
        // Both scroll values take the dragged position, so the list follows the thumb with no
        // easing; later moves reach the drag target through the drag handler.
        if (button == 0 && listBar.mouseClicked(mouseX, mouseY)) {
            scroll = scrollTarget = listBar.drag(mouseY);
            startDrag(new DragTarget() {
                @Override public void mouseDragged(double x, double y) {
                    scroll = scrollTarget = listBar.drag(y);
                }

                @Override public void mouseReleased() {
                    listBar.release();
                }
            });
            return true;
        }
        if (button == 0 && inButton(0, mouseX, mouseY)) {
            playClick();
            module.clearBlocks();
            return true;
        }
        if (button == 0 && inButton(1, mouseX, mouseY)) {
            playClick();
            module.applyPreset();
            return true;
        }

        // Any click inside the list is consumed, even below the last row.
        if (Controls.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            // Example: a click 30 px below the list top with scroll 40 gives floor(70 / 18) = 3,
            // the fourth visible entry.
            int index = (int) Math.floor((mouseY - listY + scroll) / ROW);
            if (index >= 0 && index < filtered.size()) {
                class_2248 block = filtered.get(index).block();
                playClick();
                // A plain click on an unmarked block marks it in the accent colour, and a plain
                // click on a marked block that is not selected only selects it.
                if (button == 1 || (block == current && module.blocks().containsKey(block))) {
                    // Right click — or a second plain click on the selected
                    // block — toggles it off.
                    if (module.blocks().containsKey(block)) module.removeBlock(block);
                } else if (!module.blocks().containsKey(block)) {
                    module.setBlock(block, Theme.accent());
                }
                // Runs in every branch, so the colour control always shows the clicked block's
                // current state, white once it is removed.
                select(block);
            }
            return true;
        }

        if (current != null && module.blocks().containsKey(current)
                && colorWidget.mouseClicked(mouseX, mouseY, button)) return true;

        // Clicks anywhere else on the panel are consumed so they do not reach the parent handler.
        return Controls.inside(mouseX, mouseY, px, py, pw, ph);
    }

    /**
     * While a drag is active every move goes to its target, and the parent handler is bypassed.
     */
    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (dragging != null) {
            dragging.mouseDragged(mouseX, mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Ends the active drag and forgets it, so the next drag event falls through to the parent
     * handler.
     */
    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        if (dragging != null) {
            dragging.mouseReleased();
            dragging = null;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * One wheel notch moves the target two rows, 36 px, and is clamped to the range; the drawing
     * method then eases `scroll` toward it.
     */
    @Override protected boolean onScroll(double mouseX, double mouseY, double amount) {
        if (Controls.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            scrollTarget = Anim.clamp(scrollTarget - (float) amount * ROW * 2, 0, maxScroll);
            return true;
        }
        return superScroll(mouseX, mouseY, amount);
    }

    /**
     * The focused widget sees keys first, so Escape or F typed into it do not close the screen or
     * refocus search.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Escape starts the fade-out rather than leaving at once.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closing = true;
            return true;
        }
        // F, when the static modifier check also passes, focuses the search box.
        if (keyCode == GLFW.GLFW_KEY_F && class_437.method_25441()) {
            search.click();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Characters go to the focused widget if there is one; otherwise a printable one, typed after
     * the first 0.15 seconds of drawing, focuses the search box and is typed into it.
     */
    @Override public boolean method_25400(char chr, int modifiers) {
        if (focused != null) return focused.charTyped(chr, modifiers);
        if (chr > 32 && time > 0.15f) {
            search.click();
            return search.charTyped(chr, modifiers);
        }
        return false;
    }
}
