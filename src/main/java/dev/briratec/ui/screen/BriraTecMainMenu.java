/*
 * Draws a title screen each frame from a layered panorama, two petal fields, a logo, two main
 * buttons and a row of icon buttons, and routes left-button presses and releases to those widgets
 * before falling back to the superclass. method_25426 resizes the petal fields and, unless the
 * resizing flag set by method_25410 is up, restarts the intro clock. The static introPlayed flag
 * makes only the first entry play the full fade from black; later entries replay the staged
 * entrance at 2.4x speed. method_25394 advances its own nanoTime-based clock, feeds the scaled
 * time t into staggered Anim.progress windows, and recomputes every widget's bounds each frame so
 * the layout follows the window size.
 */
package dev.briratec.ui.screen;

import dev.briratec.BriraTec;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.AnimationOptimizationModule;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.background.CherryGroveBackground;
import dev.briratec.ui.background.PetalField;
import dev.briratec.ui.clickgui.ClickGuiScreen;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.widget.IconButton;
import dev.briratec.ui.widget.MenuButton;

import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_426;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_4749;
import net.minecraft.class_500;
import net.minecraft.class_526;

/**
 * The custom title screen: a cherry-grove panorama behind petals, with a logo,
 * buttons and an icon bar that keeps the vanilla entry points reachable.
 */
public final class BriraTecMainMenu extends class_437 {

    private static final float BUTTON_WIDTH = 200f;
    private static final float BUTTON_HEIGHT = 26f;
    private static final float BUTTON_GAP = 6f;
    private static final float ICON_BOX = 22f;
    private static final float ICON_GAP = 8f;

    private static final float LOGO_SIZE = 22f;
    private static final float LOGO_TO_BUTTONS = 26f;
    private static final float BUTTONS_TO_ICONS = 18f;

    private static final class_2561 COPYRIGHT = class_2561.method_43470("Copyright Mojang AB. Do not distribute!");

    /**
     * Static, so it outlives this instance: once any instance has initialized, every later
     * instance gets the shortened intro without the fade from black.
     */
    private static boolean introPlayed;

    private final CherryGroveBackground background = new CherryGroveBackground();
    private final PetalField backPetals = new PetalField(PetalField.Depth.BACK);
    private final PetalField frontPetals = new PetalField(PetalField.Depth.FRONT);
    /**
     * Scene clock for the panorama and petals; unlike time, it is never reset on re-entry and
     * stops advancing while the static-background option is on.
     */
    private float sceneTime;

    private final MenuButton singleplayer;
    private final MenuButton multiplayer;
    private final IconButton[] icons;

    /**
     * Seconds since the last real entry, accumulated from clamped frame deltas; multiplied by
     * introSpeed to drive every entrance animation.
     */
    private float time;
    private float introSpeed = 1f;
    private boolean fullIntro;
    /**
     * Zero means there is no previous frame, so the first frame after an entry gets dt = 0 instead
     * of the whole gap since the last draw.
     */
    private long lastFrameNanos;
    /** Set when the screen re-initializes but is not a real re-entry (e.g. a resize). */
    private boolean resizing;
    /** Eased fade-in of the panorama while it loads. */
    private float backgroundAlpha;

    public BriraTecMainMenu() {
        super(class_2561.method_43471("menu.briratec.title"));
        // The widgets and their actions are created once here; their positions are assigned on
        // every frame in method_25394, not in method_25426.
        this.singleplayer = new MenuButton("menu.briratec.singleplayer", Icon.USER, this::openSingleplayer);
        this.multiplayer = new MenuButton("menu.briratec.multiplayer", Icon.USERS, this::openMultiplayer);
        this.icons = new IconButton[]{
                new IconButton(Icon.SLIDERS, "menu.briratec.clickgui", () -> client().method_1507(new ClickGuiScreen(this))),
                new IconButton(Icon.SETTINGS, "menu.briratec.settings", () -> client().method_1507(new class_429(this, client().field_1690))),
                new IconButton(Icon.LANGUAGE, "menu.briratec.language", () -> client().method_1507(new class_426(this, client().field_1690, client().method_1526()))),
                new IconButton(Icon.VANILLA_MENU, "menu.briratec.vanilla", () -> client().method_1507(new VanillaTitleScreen())),
                new IconButton(Icon.EXIT, "menu.briratec.quit", () -> client().method_1592()),
        };
    }

    /**
     * Uses field_22787 when it is set, otherwise the static class_310.method_1551(), so the
     * constructor's lambdas and the helpers always have a client to call.
     */
    private class_310 client() {
        return this.field_22787 != null ? this.field_22787 : class_310.method_1551();
    }

    private void openSingleplayer() {
        client().method_1507(new class_526(this));
    }

    private void openMultiplayer() {
        class_310 c = client();
        // The boolean option field_21840 in the client's field_1690 selects between a class_500
        // and a class_4749, each built with this menu.
        c.method_1507(c.field_1690.field_21840 ? new class_500(this) : new class_4749(this));
    }

    @Override
    protected void method_25426() {
        // Runs on a resize as well as on entry, so sprites follow the window's current method_4495
        // value and both petal fields take the new width and height.
        Sprites.ensure(client().method_22683().method_4495());
        Overlays.ensure();
        CherryGroveBackground.requestLoad();
        backPetals.resize(this.field_22789, this.field_22790);
        frontPetals.resize(this.field_22789, this.field_22790);
        // Only a real (re-)entry — opening the menu or returning to it from a
        // sub-screen — restarts the intro. A resize also lands here but keeps the
        // current animation state.
        if (!resizing) {
            this.time = 0f;
            this.lastFrameNanos = 0L;
            // Example: on the first entry introPlayed is false, so fullIntro is true at speed 1;
            // on a later entry the speed is 2.4, so the footer window that starts at t = 0.9
            // begins after 0.9 / 2.4 = 0.375 s of real time.
            this.fullIntro = !introPlayed;
            this.introSpeed = this.fullIntro ? 1f : 2.4f;
            introPlayed = true;
        }
        // Cleared every time, so the next call counts as a real entry unless method_25410 raises
        // the flag again.
        resizing = false;
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // Raised before the superclass call because, as the comment in method_25426 notes, a
        // resize reaches that method and must keep the running animation.
        resizing = true;
        super.method_25410(client, width, height);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        long now = System.nanoTime();
        // dt is in seconds and capped at 0.1, so a 500 ms stall advances the animations by only
        // 0.1 s; it is 0 on the first frame after an entry.
        float dt = this.lastFrameNanos == 0L ? 0f : Math.min((now - this.lastFrameNanos) / 1_000_000_000f, 0.1f);
        this.lastFrameNanos = now;
        this.time += dt;
        float t = this.time * this.introSpeed;
        boolean ready = CherryGroveBackground.poll();
        // backgroundAlpha eases up toward 1 while the panorama reports ready and back toward 0
        // otherwise, through Anim.approach with factor 3.0 and this frame's dt.
        this.backgroundAlpha = Anim.approach(this.backgroundAlpha, ready ? 1f : 0f, 3.0f, dt);

        // 1. Panorama backdrop, with a flat gradient behind it so a still-loading
        // sky never flashes black.
        ctx.method_25296(0, 0, this.field_22789, this.field_22790, 0xFF0E0B11, 0xFF050406);
        // "Static menu background" freezes the scene motion (panorama and both
        // petal fields).
        boolean still = ModuleManager.get(AnimationOptimizationModule.class).staticMenuBackground();
        // With the option on, sceneDt is 0 and sceneTime holds still, so the update calls still
        // run but the scene keeps its pose; the entrance animations still use dt.
        float sceneDt = still ? 0f : dt;
        if (!still) sceneTime += sceneDt;
        background.update(sceneDt, sceneTime, mouseX, mouseY, this.field_22789, this.field_22790);
        background.drawLayer(ctx, CherryGroveBackground.LAYER_SKY, this.field_22789, this.field_22790, backgroundAlpha);
        background.drawLayer(ctx, CherryGroveBackground.LAYER_HILLS, this.field_22789, this.field_22790, backgroundAlpha);
        // Back petals sit between the middle and front layers; a dark gradient
        // and a vignette then dim the finished scene.
        backPetals.update(sceneDt, sceneTime);
        backPetals.render(ctx, backgroundAlpha);
        background.drawLayer(ctx, CherryGroveBackground.LAYER_FOREGROUND, this.field_22789, this.field_22790, backgroundAlpha);
        ctx.method_25296(0, 0, this.field_22789, this.field_22790, 0x26000000, 0x73050304);
        Overlays.vignette(ctx, this.field_22789, this.field_22790, 0.75f);

        // 2. Content block, centered.
        float blockHeight = LOGO_SIZE + LOGO_TO_BUTTONS + BUTTON_HEIGHT * 2 + BUTTON_GAP + BUTTONS_TO_ICONS + ICON_BOX;
        float top = Math.max(10f, (this.field_22790 - blockHeight) / 2f - 6f);
        float cx = this.field_22789 / 2f;
        float buttonsY = top + LOGO_SIZE + LOGO_TO_BUTTONS;
        float iconsY = buttonsY + BUTTON_HEIGHT * 2 + BUTTON_GAP + BUTTONS_TO_ICONS;

        // Keeps a 20 px margin on each side of narrow windows: a width of 180 gives 140-wide
        // buttons, while wide windows stay at 200.
        float buttonW = Math.min(BUTTON_WIDTH, this.field_22789 - 40f);

        // 3. A soft dark radial stage behind the logo and buttons so they read
        // over the busy panorama.
        Overlays.radial(ctx, cx, top + blockHeight / 2f, Math.max(260f, buttonW * 1.4f),
                blockHeight * 1.2f, 0x99000000);

        // 4. Front petals over the stage, at least half visible even before the
        // panorama is ready.
        frontPetals.update(sceneDt, sceneTime);
        frontPetals.render(ctx, Math.max(backgroundAlpha, 0.5f));

        // 5. Logo (icon + two-tone wordmark).
        drawLogo(ctx, cx, top, t);

        // 6. Main buttons.
        this.singleplayer.setBounds(cx - buttonW / 2f, buttonsY, buttonW, BUTTON_HEIGHT);
        this.multiplayer.setBounds(cx - buttonW / 2f, buttonsY + BUTTON_HEIGHT + BUTTON_GAP, buttonW, BUTTON_HEIGHT);
        // The second argument staggers the entrances: 0.35 and 0.47 for the buttons, 0.62 + i *
        // 0.07 for the icons (0.90 for the fifth), and 0.9 for the footer.
        this.singleplayer.render(ctx, this.field_22793, mouseX, mouseY, dt, Anim.progress(t, 0.35f, 0.7f));
        this.multiplayer.render(ctx, this.field_22793, mouseX, mouseY, dt, Anim.progress(t, 0.47f, 0.7f));

        // 7. Icon bar.
        float barW = icons.length * ICON_BOX + (icons.length - 1) * ICON_GAP;
        for (int i = 0; i < icons.length; i++) {
            icons[i].setBounds(cx - barW / 2f + i * (ICON_BOX + ICON_GAP), iconsY, ICON_BOX, ICON_BOX);
            icons[i].render(ctx, mouseX, mouseY, dt, Anim.progress(t, 0.62f + i * 0.07f, 0.6f));
        }

        float footer = Anim.progress(t, 0.9f, 0.8f);

        // Footer texts (version + Minecraft version, copyright).
        drawFooter(ctx, footer);

        // Tooltips are drawn after the buttons, icons and footer so they land on top of them.
        for (IconButton icon : icons) {
            icon.renderTooltip(ctx, this.field_22793, this.field_22789);
        }

        // First entry only: fade the whole screen in from black.
        if (this.fullIntro) {
            float fade = 1f - Anim.progress(t, 0f, 1.1f);
            // The black fill is skipped once fade is 0.003 or below, so a finished intro draws no
            // full-screen fill at all.
            if (fade > 0.003f) ctx.method_25294(0, 0, this.field_22789, this.field_22790, Anim.argb(fade, 0));
        }
    }

    private void drawLogo(class_332 ctx, float cx, float top, float t) {
        // The same a fades the logo in, lowers it 8 px into place and unwinds its spin; below 0.01
        // nothing is drawn.
        float a = Anim.progress(t, 0.12f, 0.9f);
        if (a <= 0.01f) return;

        // Wordmark two-tone, measured segment by segment so the icon + the whole
        // logo stay centered as a group.
        UiText.Kind kind = UiText.Kind.DISPLAY;
        // Both index 0 and index 1 are read, so displayParts must return at least two strings.
        String[] parts = ModuleManager.get(BrandingModule.class).displayParts();
        class_2561 first = UiText.literal(parts[0], kind);
        class_2561 second = UiText.literal(parts[1], kind);
        float firstW = UiText.width(this.field_22793, first, kind);
        float textW = firstW + UiText.width(this.field_22793, second, kind);

        float gap = 7f;
        float totalW = LOGO_SIZE + gap + textW;
        // Example: with textW = 100, totalW = 22 + 7 + 100 = 129, so the icon-plus-text group
        // starts 64.5 px left of cx.
        float x = cx - totalW / 2f;
        float y = top - (1f - a) * 8f;
        float centerY = y + LOGO_SIZE / 2f;

        // Accent glow behind the logo, pulsing gently.
        float pulse = 0.85f + 0.15f * (float) Math.sin(this.time * 1.6f);
        Overlays.radial(ctx, cx, centerY, totalW * 0.85f, LOGO_SIZE + 12f, Theme.accent(0.13f * a * pulse));

        // The icon rotates into place on the way in, then sways slightly.
        float spin = (1f - a) * -1.4f + (float) Math.sin(this.time * 0.6f) * 0.06f;
        Sprites.LOGO.drawRotated(ctx, 0, x + LOGO_SIZE / 2f, centerY, LOGO_SIZE, spin,
                Anim.argb(a, Theme.mix(Theme.accent(), 0xFFFFFF, 0.12f)));

        float textX = x + LOGO_SIZE + gap;
        float textY = UiText.yForCenter(kind, centerY);
        UiText.draw(ctx, this.field_22793, first, textX, textY, Anim.argb(a, 0xF5F5F7), kind);
        UiText.draw(ctx, this.field_22793, second, textX + firstW, textY, Theme.accent(a), kind);

        // A centered rule draws itself in beneath the logo.
        float dividerW = 54f * Anim.progress(t, 0.5f, 0.9f);
        if (dividerW > 0.5f) {
            float dy = y + LOGO_SIZE + 10f;
            int gold = Theme.accent(0.85f * a);
            int clear = Theme.accent(0f);
            // Two halves meet at cx, the left one passed clear then gold and the right one gold
            // then clear, so the rule reads brightest at the center as it widens to 54 px.
            RoundRect.fillHorizontal(ctx, cx - dividerW / 2f, dy, dividerW / 2f, 1f, 0f, clear, gold);
            RoundRect.fillHorizontal(ctx, cx, dy, dividerW / 2f, 1f, 0f, gold, clear);
        }
    }

    private void drawFooter(class_332 ctx, float a) {
        if (a <= 0.01f) return;
        UiText.Kind kind = UiText.Kind.SMALL;
        float baseline = this.field_22790 - 10f;

        class_2561 brand = UiText.literal("BriraTec " + BriraTec.version(), kind);
        class_2561 mc = UiText.literal("  \u00B7  Minecraft " + class_155.method_16673().method_48019(), kind);
        float y = UiText.yForCenter(kind, baseline);
        UiText.draw(ctx, this.field_22793, brand, 8f, y, Anim.argb(0.85f * a, Theme.accentDeep()), kind);
        // Placed right after the brand text's measured width, so the two segments read as one line
        // in two colors.
        UiText.draw(ctx, this.field_22793, mc, 8f + UiText.width(this.field_22793, brand, kind), y, Anim.argb(0.8f * a, Palette.TEXT_FAINT), kind);

        class_2561 copyright = UiText.style(COPYRIGHT.method_27661(), kind);
        float cw = UiText.width(this.field_22793, copyright, kind);
        UiText.draw(ctx, this.field_22793, copyright, this.field_22789 - 8f - cw, y, Anim.argb(0.8f * a, Palette.TEXT_FAINT), kind);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Only the left button is routed to the widgets; the first widget that accepts the
            // press stops the search and the rest are not asked.
            if (singleplayer.mouseDown(mouseX, mouseY) || multiplayer.mouseDown(mouseX, mouseY)) return true;
            for (IconButton icon : icons) {
                if (icon.mouseDown(mouseX, mouseY)) return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Unlike presses, the non-short-circuit |= delivers the release to every widget, even
            // after one has reported it handled.
            boolean handled = singleplayer.mouseUp(mouseX, mouseY);
            handled |= multiplayer.mouseUp(mouseX, mouseY);
            for (IconButton icon : icons) handled |= icon.mouseUp(mouseX, mouseY);
            if (handled) return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }
}
