package dev.briratec.ui.clickgui;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.BriraTec;
import dev.briratec.compat.Compat;
import dev.briratec.compat.KScreen;
import dev.briratec.module.Category;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.screen.HudEditorScreen;
import dev.briratec.ui.widget.MenuWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * The ClickGUI panel: a category sidebar, a search field in the header and a scrolling list of
 * {@link ModuleCard}s, drawn over the parent screen with an eased open and close fade.
 */
public final class ClickGuiScreen extends KScreen implements GuiContext {
    private static final float SIDEBAR = 118;
    private static final float CARD_GAP = 6;
    private static final float CATEGORY_H = 22;
    private static final float CATEGORY_GAP = 3;

    /** The last category the user looked at; a fresh panel opens back on it. */
    private static Category lastCategory = Category.VISUALS;

    private final class_437 parent;
    private final ClickGuiModule settings;

    private final List<ModuleCard> cards = new ArrayList<>();
    private final TextBox search;
    private final float[] categoryHover = new float[Category.values().length];
    private final UnsafeWarning warning = new UnsafeWarning();
    private final ScrollBar scrollBar = new ScrollBar();

    /** Visible cards, in display order, rebuilt as the query or category changes. */
    private List<ModuleCard> shown = new ArrayList<>();

    private Category category = lastCategory;
    private String appliedQuery;
    private Category appliedCategory;

    // Open/close: both are the same eased fade of `open` up/down.
    private float open;
    private boolean closing;
    private long lastFrameNanos;

    private float time, contentTime;

    // Scrolling.
    private float scroll, scrollTarget, maxScroll;

    private float indicatorY = Float.NaN;

    private float closeHover;

    // Keyboard focus, delivered to the focused control.
    private KeyCapture focused;
    private boolean focusTouched;
    /** Swallows the {@code char} event that follows a key a focused control has just consumed. */
    private boolean suppressNextChar;

    // Pointer drag, owned by whichever element grabbed the mouse.
    private GuiContext.DragTarget dragging;

    // Layout, refreshed every frame.
    private float px, py, pw, ph;
    private float contentX, contentY, contentW, contentH;
    private float closeX, closeY;
    private boolean editVisible;
    private float editX, editY, editW, editHover;

    public ClickGuiScreen(class_437 parent) {
        super(class_2561.method_43471("clickgui.briratec.title"));
        this.parent = parent;
        this.settings = ModuleManager.get(ClickGuiModule.class);
        // The remembered category is static and outlives each panel, so a saved Unsafe tab is only
        // reopened once the warning has been accepted; otherwise the panel falls back to Visuals.
        if (category == Category.UNSAFE && !settings.unsafeAccepted.isOn()) category = Category.VISUALS;
        for (dev.briratec.module.Module m : ModuleManager.all()) cards.add(new ModuleCard(m, this));
        this.search = new TextBox(this, 32, s -> true, class_2561.method_43471("clickgui.briratec.search"), Icon.SEARCH);
    }

    // ---- GuiContext ----

    @Override
    public void focus(KeyCapture capture) {
        // Set on every call, even focus(null), so the mouse handler can tell whether a click dealt
        // with focus at all.
        focusTouched = true;
        // Only a different capture is told it lost focus; re-focusing the same control does not
        // notify it.
        if (focused != null && focused != capture) focused.onFocusLost();
        focused = capture;
    }

    @Override
    public KeyCapture focused() {
        return focused;
    }

    @Override
    public void startDrag(GuiContext.DragTarget widget) {
        dragging = widget;
    }

    @Override
    public void playClick() {
        if (settings.sounds.isOn()) MenuWidget.playClickSound();
    }

    @Override
    public float time() {
        return time;
    }

    @Override
    public float animationSpeed() {
        return settings.animationSpeed.floatValue();
    }

    protected void method_25426() {
        class_310 client = field_22787 != null ? field_22787 : class_310.method_1551();
        Sprites.ensure(client.method_22683().method_4495());
        Overlays.ensure();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        if (parent != null) parent.method_25410(client, width, height);
        super.method_25410(client, width, height);
    }

    public boolean method_25421() {
        return false;
    }

    public boolean method_25422() {
        return false;
    }

    /** Closing is {@link #startClose()} — the animated way out. */
    public void method_25419() {
        startClose();
    }

    private void startClose() {
        if (!closing) {
            closing = true;
            focus(null);
            dragging = null;
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        long now = System.nanoTime();
        // The first frame gets dt 0, and a stall is capped: a 2 s hitch advances the animations by
        // 0.1 s, not 2 s.
        float dt = lastFrameNanos == 0 ? 0 : Math.min((now - lastFrameNanos) / 1_000_000_000f, 0.1f);
        lastFrameNanos = now;

        time += dt;
        // One speed setting scales the animations; stagger delays stay fixed.
        float speed = animationSpeed();
        contentTime += dt * speed;
        // The fade eases toward the target in both directions; closing runs faster.
        open = Anim.approach(open, closing ? 0 : 1, (closing ? 15f : 10f) * speed, dt);
        if (closing && open < 0.02f) {
            if (field_22787 != null) field_22787.method_1507(parent);
            // The closing frame draws nothing, so the panel is not painted again after the parent
            // screen is restored.
            return;
        }
        refreshList();

        if (parent != null) {
            // The parent gets the pointer at -1,-1, keeping the real cursor away from its controls
            // while the panel is open.
            parent.method_25394(ctx, -1, -1, delta);
            ctx.method_51452();
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);
        }
        float a = open;

        // The eased background dim, scaled by the user's strength.
        float dim = settings.backgroundDim.floatValue() / 100f;
        ctx.method_25294(0, 0, field_22789, field_22790, Anim.argb(dim * a, 0x050506));

        // The panel rises slightly into place as it fades in.
        pw = Math.min(480, field_22789 - 24);
        ph = Math.min(300, field_22790 - 24);
        px = (field_22789 - pw) / 2f;
        // At open = 0.5 the panel sits 7 px below center; at open = 1 it is exactly centered.
        py = (field_22790 - ph) / 2f + (1 - open) * 14;

        // Spotlight backlight: a centered radial brightening behind the panel.
        Overlays.radial(ctx, px + pw / 2f, py + ph / 2f, pw * 0.75f, ph * 0.8f, Theme.accent(0.05f * a));

        RoundRect.shadow(ctx, px, py + 6, pw, ph, 12, 22, Anim.argb(0.6f * a, 0));
        RoundRect.fill(ctx, px, py, pw, ph, 12, Anim.argb(0.96f * a, Palette.PANEL_TOP), Anim.argb(0.96f * a, Palette.PANEL_BOTTOM));
        RoundRect.outline(ctx, px, py, pw, ph, 12, 1, Anim.argb(0.08f * a, 0xFFFFFF));

        // Hover and hit feedback only count once the panel is mostly faded in, and never while
        // closing or while the warning dialog is up.
        boolean interactive = !closing && open > 0.6f && !warning.isActive();
        drawSidebar(ctx, mouseX, mouseY, dt, a, interactive);
        drawHeader(ctx, mouseX, mouseY, dt, a, interactive);
        drawContent(ctx, mouseX, mouseY, dt, a, interactive);

        // Drawn last so the dialog covers the whole panel.
        warning.render(ctx, field_22793, field_22789, field_22790, mouseX, mouseY, dt, speed);
    }

    // ---- Module list ----

    /** The Unsafe tab is a door: hidden entirely until the warning is accepted. */
    private boolean unsafeAccepted() {
        return settings.unsafeAccepted.isOn();
    }

    private void refreshList() {
        String query = search.text().trim().toLowerCase(Locale.ROOT);
        // The query is compared trimmed and lowercased, so a change in case or surrounding spaces
        // does not rebuild the list. appliedQuery starts null, so the first frame always builds
        // it.
        if (query.equals(appliedQuery) && category == appliedCategory) return;
        boolean categoryChanged = category != appliedCategory;
        appliedQuery = query;
        appliedCategory = category;

        shown = new ArrayList<>();
        for (ModuleCard card : cards) {
            // Unsafe modules do not show anywhere, not even in search, until the warning has
            // been accepted.
            if (card.module.category() == Category.UNSAFE && !unsafeAccepted()) continue;
            // Search reaches the settings too.
            boolean settingMatch = !query.isEmpty() && ModuleManager.matchesSetting(card.module, query);
            card.setSearchMatch(settingMatch);
            // An empty query filters by the selected category; any other query searches every
            // category at once.
            if (query.isEmpty()) {
                if (card.module.category() == category) shown.add(card);
            } else if (ModuleManager.matches(card.module, query)) {
                shown.add(card);
            }
        }
        // Every change eases the list back to the top. Only a category switch also snaps scroll,
        // so editing the query glides instead of jumping.
        scrollTarget = 0;
        if (categoryChanged) {
            // A category switch is a new page: back to the top, and let the list emerge again.
            scroll = 0;
            // Restarting the content clock replays the staggered card entrance.
            contentTime = 0;
        }
    }

    // ---- Sidebar ----

    private void drawSidebar(class_332 ctx, int mouseX, int mouseY, float dt, float a, boolean interactive) {
        float sx = px + 10;
        float sw = 100;

        // Logo mark followed by the client name.
        float logoY = py + 14;
        Sprites.LOGO.draw(ctx, 0, sx + 2, logoY - 1, 14, Anim.argb(a, Theme.mix(Theme.accent(), 0xFFFFFF, 0.12f)));
        String[] parts = ModuleManager.get(BrandingModule.class).displayParts();
        float nameX = sx + 21, maxName = sx + sw - nameX;
        // The name is drawn in two colored parts; only when it overflows the rail does it fall
        // back to an ellipsized single line.
        class_2561 title1 = UiText.literal(parts[0], UiText.Kind.BOLD);
        class_2561 title2 = UiText.literal(parts[1], UiText.Kind.BOLD);
        float w1 = field_22793.method_27525(title1);
        if (w1 + field_22793.method_27525(title2) <= maxName) {
            UiText.draw(ctx, field_22793, title1, nameX, UiText.yForCenter(UiText.Kind.BOLD, logoY + 6f),
                    Anim.argb(a, 0xF5F5F7), UiText.Kind.BOLD);
            UiText.draw(ctx, field_22793, title2, nameX + w1, UiText.yForCenter(UiText.Kind.BOLD, logoY + 6f),
                    Anim.argb(a, Theme.accent()), UiText.Kind.BOLD);
        } else {
            // Trimmed 6 px short of the space so the appended ellipsis still fits.
            String trimmed = field_22793.method_27523(parts[0] + parts[1], (int) maxName - 6) + "…";
            UiText.draw(ctx, field_22793, UiText.literal(trimmed, UiText.Kind.BOLD), nameX,
                    UiText.yForCenter(UiText.Kind.BOLD, logoY + 6f), Anim.argb(a, 0xF5F5F7), UiText.Kind.BOLD);
        }

        Category[] categories = Category.values();
        float listY = py + 42;
        // A whitespace-only query counts as not searching, matching refreshList, which trims
        // before testing for empty.
        boolean searching = !search.text().isBlank();

        // Hover and the active row both fill the same full-width span, so the sliding indicator
        // is a tint moving along that span.
        for (int i = 0; i < categories.length; i++) {
            // Rows are 25 px apart (22 high plus a 3 px gap), so row 3 starts 75 px below listY.
            // handleClick uses the same geometry and must stay in step.
            float cy = listY + i * (CATEGORY_H + CATEGORY_GAP);
            boolean hovering = interactive && Controls.inside(mouseX, mouseY, sx, cy, sw, CATEGORY_H);
            categoryHover[i] = Anim.approach(categoryHover[i], hovering ? 1 : 0, 14, dt);
            boolean active = !searching && categories[i] == category;

            if (active) {
                // The tint glides between rows on its own lag.
                if (Float.isNaN(indicatorY)) indicatorY = cy;
                indicatorY = Anim.approach(indicatorY, cy, 16 * animationSpeed(), dt);
            }
            if (categoryHover[i] > 0.01f) {
                RoundRect.fill(ctx, sx, cy, sw, CATEGORY_H, 6, Anim.argb(0.04f * categoryHover[i] * a, 0xFFFFFF));
            }
        }

        // While searching no row is active, so the tint stays hidden and keeps its last position
        // for when the search clears.
        if (!searching && !Float.isNaN(indicatorY)) {
            // The same span as the hover fill, fading out toward the right.
            RoundRect.fillHorizontal(ctx, sx, indicatorY, sw, CATEGORY_H, 6,
                    Theme.accent(0.18f * a), Theme.accent(0.04f * a));
            // Left edge keeps its own accent bar.
            RoundRect.fill(ctx, sx, indicatorY + 5, 2, CATEGORY_H - 10, 1, Theme.accent(a));
        }

        for (int i = 0; i < categories.length; i++) {
            float cy = listY + i * (CATEGORY_H + CATEGORY_GAP);
            boolean active = !searching && categories[i] == category;
            // Each row starts 0.05 s after the one above it and takes 0.35 s. While closing, rows
            // stay fully shown.
            float appear = closing ? 1f : Anim.progress(time * animationSpeed(), 0.05f + 0.05f * i, 0.35f);
            float aa = a * appear;
            int color = active ? Theme.accentLight() : Theme.mix(Palette.TEXT_MUTED, Palette.TEXT, categoryHover[i]);
            Sprites.ICONS.draw(ctx, categories[i].icon().ordinal(), sx + 9, cy + 5.5f, 11, Anim.argb(aa, color));
            UiText.draw(ctx, field_22793, categories[i].displayName(), sx + 26,
                    UiText.yForCenter(UiText.Kind.REGULAR, cy + 11), Anim.argb(aa, color), UiText.Kind.REGULAR);
        }

        // The divider sits at SIDEBAR (118); the category rows end at 110 (10 inset plus 100
        // wide).
        RoundRect.fill(ctx, px + SIDEBAR, py + 12, 1, ph - 24, 0, Anim.argb(0.06f * a, 0xFFFFFF));

        class_2561 version = class_2561.method_43470("v" + BriraTec.version() + " · " + class_155.method_16673().method_48019());
        UiText.draw(ctx, field_22793, version, sx + 2, py + ph - 16, Anim.argb(0.9f * a, Palette.TEXT_FAINT), UiText.Kind.REGULAR);
    }

    // ---- Header ----

    private void drawHeader(class_332 ctx, int mouseX, int mouseY, float dt, float a, boolean interactive) {
        // Content layout is stored in fields. Clicks and scrolling are tested against the geometry
        // of the last drawn frame.
        contentX = px + SIDEBAR + 12;
        contentW = (px + pw - 12) - contentX;

        boolean searching = !search.text().isBlank();
        class_2561 title = searching ? class_2561.method_43471("clickgui.briratec.results") : category.displayName();
        UiText.draw(ctx, field_22793, UiText.style(title.method_27661(), UiText.Kind.BOLD),
                contentX, UiText.yForCenter(UiText.Kind.BOLD, py + 20),
                Anim.argb(a, Palette.TEXT), UiText.Kind.BOLD);

        // Close reads as a control, not a label: hover fills it the way the sidebar rows do.
        closeX = px + pw - 12 - 18;
        closeY = py + 11;
        boolean closeOver = interactive && Controls.inside(mouseX, mouseY, closeX, closeY, 18, 18);
        closeHover = Anim.approach(closeHover, closeOver ? 1 : 0, 14, dt);
        RoundRect.fill(ctx, closeX, closeY, 18, 18, 5, Anim.argb((0.04f + 0.08f * closeHover) * a, 0xFFFFFF));
        Sprites.ICONS.draw(ctx, Icon.CLOSE.ordinal(), closeX + 4.5f, closeY + 4.5f, 9,
                Anim.argb(a, Theme.mix(Palette.TEXT_MUTED, Theme.accentLight(), closeHover)));

        // Search box drawn right-aligned, to the close's left.
        float sw = Math.min(150, contentW * 0.45f);
        float sx = closeX - 6 - sw;
        search.render(ctx, field_22793, sx, py + 11, sw, 18, dt, a);

        // Layout editor entry — only while browsing the HUD category in a world.
        editVisible = !searching && category == Category.HUD && field_22787 != null && field_22787.field_1687 != null;
        if (editVisible) {
            class_2561 label = class_2561.method_43471("hudeditor.briratec.open");
            editW = field_22793.method_27525(label) + 26;
            editX = sx - 6 - editW;
            editY = py + 11;
            boolean over = interactive && Controls.inside(mouseX, mouseY, editX, editY, editW, 18);
            editHover = Anim.approach(editHover, over ? 1 : 0, 14, dt);
            // A tinted accent pill with an accent outline reads as a real button, not a stray word.
            RoundRect.fill(ctx, editX, editY, editW, 18, 5, Theme.accent((0.12f + 0.12f * editHover) * a));
            RoundRect.outline(ctx, editX, editY, editW, 18, 5, 1, Theme.accent((0.45f + 0.40f * editHover) * a));
            int lc = Anim.argb(a, Theme.accentLight());
            Sprites.ICONS.draw(ctx, Icon.LAYOUT.ordinal(), editX + 6, editY + 4.5f, 9, lc);
            UiText.draw(ctx, field_22793, label, editX + 19, UiText.yForCenter(UiText.Kind.REGULAR, editY + 9),
                    lc, UiText.Kind.REGULAR);
        }
    }

    // ---- Content ----

    private void drawContent(class_332 ctx, int mouseX, int mouseY, float dt, float a, boolean interactive) {
        contentY = py + 38;
        contentH = (py + ph - 10) - contentY;

        scroll = Anim.approach(scroll, scrollTarget, 18, dt);

        // The scissor is widened 4 px each side for card effects, and floor/ceil rounds outward so
        // fractional edges are never cut. It must be paired with the disable below.
        ctx.method_44379((int) Math.floor(contentX - 4), (int) Math.floor(contentY),
                (int) Math.ceil(contentX + contentW + 4), (int) Math.ceil(contentY + contentH));

        boolean searching = !search.text().isBlank();
        boolean contentHovered = interactive && Controls.inside(mouseX, mouseY, contentX, contentY, contentW, contentH);

        // Cards enter staggered on the content clock, which restarts on each category switch.
        float cy = contentY + 4 - scroll;
        float contentHeight = 4;
        for (int i = 0; i < shown.size(); i++) {
            ModuleCard card = shown.get(i);
            // Frozen while closing: cards stay fully shown as the panel fades out.
            float appear = closing ? 1f : Anim.progress(contentTime, 0.06f + i * 0.045f, 0.4f);
            // An entering card starts 10 px low and slides up as it appears.
            float slide = (1 - appear) * 10;
            card.render(ctx, field_22793, contentX, cy + slide, contentW, mouseX, mouseY, dt, a * appear,
                    searching, contentHovered);
            float h = card.height() + CARD_GAP;
            cy += h;
            contentHeight += h;
        }

        // For example, 400 px of cards in a 252 px viewport gives 152 px of scroll, including the
        // 4 px bottom pad. A short list gives 0.
        maxScroll = Math.max(0, contentHeight - contentH + 4);
        // Re-clamped every frame so a list that shrank cannot leave the target past the end.
        scrollTarget = Anim.clamp(scrollTarget, 0, maxScroll);

        if (shown.isEmpty()) {
            class_2561 empty = class_2561.method_43471(searching ? "clickgui.briratec.no_results" : "clickgui.briratec.empty");
            float ew = field_22793.method_27525(empty);
            Sprites.ICONS.draw(ctx, (searching ? Icon.SEARCH : category.icon()).ordinal(),
                    contentX + contentW / 2f - 9, contentY + contentH / 2f - 26, 18, Anim.argb(0.5f * a, Palette.TEXT_FAINT));
            UiText.draw(ctx, field_22793, empty, contentX + (contentW - ew) / 2f, contentY + contentH / 2f - 2,
                    Anim.argb(a, Palette.TEXT_FAINT), UiText.Kind.REGULAR);
        }

        ctx.method_44380();
        // Drawn after the scissor is released, in the panel's right margin. Off-screen coordinates
        // keep it from reacting while the panel is not interactive.
        scrollBar.render(ctx, px + pw - 7, contentY + 4, contentH - 8, scroll, maxScroll, contentH,
                interactive ? mouseX : -1000, interactive ? mouseY : -1000, dt, a);
    }

    // ---- Input ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Clicks during the fade-in or the close are swallowed instead of reaching the parent.
        if (closing || open < 0.6f) return true;
        // The dialog owns the screen while it is shown.
        if (warning.isActive()) {
            UnsafeWarning.Result result = warning.mouseClicked(mouseX, mouseY);
            if (result == UnsafeWarning.Result.ACCEPT) {
                playClick();
                settings.unsafeAccepted.set(true);
                warning.hide();
                switchCategory(Category.UNSAFE);
            } else if (result == UnsafeWarning.Result.BACK) {
                playClick();
                warning.hide();
            }
            return true;
        }
        // A click that does not touch focus clears it.
        focusTouched = false;
        boolean hit = handleClick(mouseX, mouseY, button);
        // Clicking anywhere that did not call focus drops the current focus.
        if (!focusTouched && focused != null) focus(null);
        return hit || super.method_25402(mouseX, mouseY, button);
    }

    private boolean handleClick(double mouseX, double mouseY, int button) {
        // Order matters: header controls, then the sidebar, then the scrollbar, then the cards.
        // The first hit wins.
        if (Controls.inside(mouseX, mouseY, closeX, closeY, 18, 18)) {
            playClick();
            startClose();
            return true;
        }
        if (search.contains(mouseX, mouseY)) {
            search.click();
            return true;
        }
        if (editVisible && Controls.inside(mouseX, mouseY, editX, editY, editW, 18)) {
            playClick();
            if (field_22787 != null) field_22787.method_1507(new HudEditorScreen());
            return true;
        }
        // Sidebar categories.
        float sx = px + 10;
        float listY = py + 42;
        Category[] categories = Category.values();
        for (int i = 0; i < categories.length; i++) {
            float cy = listY + i * (CATEGORY_H + CATEGORY_GAP);
            // Hit width 100 matches the row width drawn in drawSidebar.
            if (Controls.inside(mouseX, mouseY, sx, cy, 100, CATEGORY_H)) {
                selectCategory(categories[i]);
                return true;
            }
        }
        // Scrollbar grab — before the cards.
        if (button == 0 && scrollBar.mouseClicked(mouseX, mouseY)) {
            // Setting scroll and target together makes the list follow the thumb with no easing
            // lag.
            scroll = scrollTarget = scrollBar.drag(mouseY);
            startDrag(new GuiContext.DragTarget() {
                @Override public void mouseDragged(double mx, double my) {
                    scroll = scrollTarget = scrollBar.drag(my);
                }
                @Override public void mouseReleased() {
                    scrollBar.release();
                }
            });
            return true;
        }
        // Cards, in list order.
        if (Controls.inside(mouseX, mouseY, contentX, contentY, contentW, contentH)) {
            // Only the first card that claims the click gets it.
            for (ModuleCard card : shown) {
                if (card.mouseClicked(mouseX, mouseY, button)) return true;
            }
        }
        // Inside the panel but on dead space — swallow.
        return Controls.inside(mouseX, mouseY, px, py, pw, ph);
    }

    private void selectCategory(Category next) {
        boolean searching = !search.text().isBlank();
        // Clicking the current category still proceeds while searching, so it clears the search
        // and returns to that page.
        if (next == category && !searching) return;
        playClick();
        // Unsafe modules exist nowhere until the warning is accepted once.
        if (next == Category.UNSAFE && !unsafeAccepted()) {
            // Focus is dropped before the dialog takes over input.
            focus(null);
            warning.show();
            return;
        }
        switchCategory(next);
    }

    private void switchCategory(Category next) {
        if (!search.text().isBlank()) search.setText("");
        category = next;
        lastCategory = next;
        appliedCategory = null; // force the refresh so the entrance replays
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (dragging != null) {
            dragging.mouseReleased();
            dragging = null;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (dragging != null) {
            dragging.mouseDragged(mouseX, mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    protected boolean onScroll(double mouseX, double mouseY, double amount) {
        if (warning.isActive()) return true;
        if (Controls.inside(mouseX, mouseY, contentX, contentY, contentW, contentH)) {
            // Each scroll unit moves 28 px, and a positive amount scrolls toward the top.
            scrollTarget = Anim.clamp(scrollTarget - (float) amount * 28f, 0, maxScroll);
            return true;
        }
        return superScroll(mouseX, mouseY, amount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (closing) return true; // input freezes once closing starts
        if (warning.isActive()) {
            // Escape only dismisses the dialog and leaves the panel open.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) warning.hide(); // escape from the dialog returns, not closes
            return true;
        }
        // Cleared on every key so a stale flag cannot eat an unrelated character.
        suppressNextChar = false;
        if (focused != null) {
            KeyCapture was = focused;
            if (was.keyPressed(keyCode, scanCode, modifiers)) {
                // A capture that consumed the key and gave up focus swallows the following char;
                // the search box never does.
                suppressNextChar = focused == null && !(was instanceof TextBox);
                return true;
            }
        }
        // Escape closes the panel only when no focused control consumed it first.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            startClose();
            return true;
        }
        // The open keybind closes the panel — but not while a setting is taking input.
        if (focused == null && settings.openKey.matches(keyCode)) {
            startClose();
            return true;
        }
        // Ctrl+F focuses the search box.
        if (keyCode == GLFW.GLFW_KEY_F && class_437.method_25441()) {
            search.click();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        // Characters are dropped for the panel's first 0.12 s, while closing, and while the dialog
        // is up.
        if (closing || time < 0.12f || warning.isActive()) return true;
        if (suppressNextChar) {
            suppressNextChar = false;
            return true;
        }
        // Letters belong to the focused field.
        if (focused != null) return focused.charTyped(chr, modifiers);
        // Otherwise any character starts a search; space alone does not.
        if (Compat.validChar(chr) && chr != ' ') {
            search.click();
            return search.charTyped(chr, modifiers);
        }
        return false;
    }
}
