/*
 * Lets the user lay out HUD elements and both held hands over the running game. Each frame,
 * method_25394 eases an open factor that fades everything in, then draws the grid, the center
 * guides, element frames with name chips, hand markers, the toolbar and a hint. drawToolbar also
 * stores the button rectangles that method_25402 hit-tests, so clicks use the geometry of the last
 * drawn frame. A left press picks, in order, a toolbar button, an element's reset icon, the
 * topmost element, then the nearest hand; drags move that target until release clears the state.
 * Scrolling scales the held or hovered element about its center, or scales or pushes a hand.
 */
package dev.briratec.ui.screen;

import dev.briratec.compat.KScreen;
import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudRenderer;
import dev.briratec.hud.hands.HandTransform;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.HandPositionModule;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.widget.MenuWidget;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1306;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * HUD editor. The enabled HUD elements are drawn in preview mode and can be dragged and scaled with the
 * scroll wheel; the held hands can be moved, scaled and pushed in depth the same way. Grid mode snaps
 * positions to a fixed step and to the screen center. The screen does not pause the game.
 */
public final class HudEditorScreen extends KScreen {

    /**
     * Spacing in pixels of the drawn grid lines. Element snapping uses SNAP instead, so positions
     * can land halfway between two lines.
     */
    private static final float GRID = 8f;
    /**
     * In grid mode, dragged element positions round to the nearest multiple of this; for example,
     * x 353 becomes 352.
     */
    private static final float SNAP = 4f;
    /**
     * Distance in pixels within which an element's center is pulled onto the screen's center line
     * in grid mode, which also turns on that guide.
     */
    private static final float CENTER_SNAP = 5f;
    /**
     * A hand marker counts as under the cursor only when the cursor is strictly closer than this
     * to its projected point.
     */
    private static final float HAND_HIT_RADIUS = 34f;

    /** Snap mode choice sticks across openings. */
    private static boolean gridMode = true;

    /**
     * Supplies the per-frame delta that drives the open and hover easing.
     */
    private final FrameClock clock = new FrameClock();
    /**
     * Fade factor that starts at 0 and is eased toward 1 each frame. Every draw multiplies its
     * alpha by it, so the editor fades in when first drawn.
     */
    private float open;
    /**
     * One hover value per entry of HudRenderer.elements(), indexed like that list. It is
     * reallocated, and so reset to zero, whenever the list size changes.
     */
    private float[] elementHover = new float[0];
    /**
     * Hover values for hand side 0 and side 1, eased in drawHands.
     */
    private final float[] handHover = new float[2];

    /**
     * Element being dragged, or null. While it is set, the element stays highlighted and scrolling
     * scales it wherever the cursor is.
     */
    private HudModule dragging;
    /**
     * Cursor offset from the dragged element's top-left corner at press time, so the grabbed point
     * stays under the cursor while moving.
     */
    private float grabX, grabY;
    /**
     * Side of the hand being dragged, 0 or 1, or -1 when no hand is held.
     */
    private int draggingHand = -1;
    /**
     * Cursor position at the previous hand-drag event. Each drag moves the hand by the difference
     * from this position and then stores the new one.
     */
    private double lastMouseX, lastMouseY;
    /**
     * Whether the last moveElement snapped the element to the vertical or horizontal center line.
     * The guides are drawn only while an element is dragged.
     */
    private boolean guideX, guideY;

    /**
     * Toolbar geometry written by drawToolbar every frame and read by method_25402. Before the
     * first frame, all of these are zero.
     */
    private float barX, barY, gridBtnW, freeBtnW, resetBtnX, resetBtnW, doneBtnX, doneBtnW;

    public HudEditorScreen() {
        super(class_2561.method_43471("hudeditor.briratec.title"));
    }

    @Override
    protected void method_25426() {
        // The preview flag is set here and cleared in method_25432. The two calls must stay
        // paired, or the flag outlives the screen.
        HudModule.setPreview(true);
        // Falls back to class_310.method_1551() while field_22787 is still null.
        class_310 mc = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
        // Sprites are ensured before any drawing because drawElementFrame draws from
        // Sprites.ICONS.
        Sprites.ensure(mc.method_22683().method_4495());
        Overlays.ensure();
    }

    @Override
    public void method_25432() {
        HudModule.setPreview(false);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private HandPositionModule hands() {
        // Looks up the same HandPositionModule on every call instead of caching it.
        return ModuleManager.get(HandPositionModule.class);
    }

    private static class_1306 armOf(int side) {
        // Side 0 maps to field_6183, and any other index maps to field_6182. drawHands labels side
        // 0 as the right hand.
        return side == 0 ? class_1306.field_6183 : class_1306.field_6182;
    }

    private float tanHalfFov() {
        // Field of view in degrees comes from field_22787.field_1690, or 70 when field_22787 is
        // null.
        double fov = this.field_22787 != null ? this.field_22787.field_1690.method_41808().method_41753() : 70d;
        // Tangent of half the angle; 70 degrees gives tan(35°) ≈ 0.700. Both the forward
        // projection and its inverse in method_25403 use this value.
        return (float) Math.tan(Math.toRadians(fov) / 2d);
    }

    // Screen position of a held hand: project (sign * 0.56 + x, -0.52 + y) at depth -(-0.72 + z)
    // using the current field of view and the screen's aspect ratio.
    private float[] handScreenPos(int side) {
        // Reads the hand's live transform on each call, so markers follow moves made by drag and
        // scroll.
        HandTransform t = hands().current(armOf(side));
        float sign = side == 0 ? 1f : -1f;
        float vx = sign * 0.56f + t.x();
        float vy = -0.52f + t.y();
        // Depth grows as z decreases; z = 0 gives a depth of 0.72.
        float depth = -(-0.72f + t.z());
        // Width over height, applied only to the x axis.
        float aspect = (float) this.field_22789 / this.field_22790;
        float tan = tanHalfFov();
        float ndcX = vx / (depth * tan * aspect);
        float ndcY = vy / (depth * tan);
        // Example with a zero transform, side 0, a 70 degree field of view and an 800×450 screen
        // (aspect 1.778): ndcX = 0.56 / (0.72·0.700·1.778) ≈ 0.625 and ndcY = −0.52 / (0.72·0.700)
        // ≈ −1.03. These map to about (650, 457), just below the bottom edge. Screen y grows
        // downward, hence the 1 − ndcY.
        return new float[]{(ndcX + 1f) / 2f * this.field_22789, (1f - ndcY) / 2f * this.field_22790};
    }

    private int handAt(double mouseX, double mouseY) {
        // Hands cannot be picked while HandPositionModule is disabled, which matches drawHands
        // drawing no markers then.
        if (!hands().isEnabled()) return -1;
        int best = -1;
        // Starting at the hit radius makes any hand at or beyond 34 pixels a miss. When both hands
        // are closer, the nearer one wins, and an exact tie keeps side 0 because the comparison is
        // strict.
        double bestDist = HAND_HIT_RADIUS;
        for (int side = 0; side < 2; side++) {
            float[] p = handScreenPos(side);
            double dist = Math.hypot(mouseX - p[0], mouseY - p[1]);
            if (dist < bestDist) {
                bestDist = dist;
                best = side;
            }
        }
        return best;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        float dt = this.clock.tick();
        // Eases open toward 1 at rate 10. Nothing lowers it again, so the editor fades in but
        // never fades out.
        this.open = Anim.approach(this.open, 1f, 10f, dt);

        List<HudModule> elements = HudRenderer.elements();
        // The array is rebuilt before the loop so that index i below always fits it.
        if (this.elementHover.length != elements.size()) this.elementHover = new float[elements.size()];

        // light dim only: the simulation keeps running, the world stays readable behind the editor
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, Anim.argb(0.25f * this.open, 0x000000));

        // Draw order sets the layering: grid and guides at the bottom, then element frames, hands,
        // and finally the toolbar and hint on top.
        if (gridMode) drawGrid(ctx);
        // Guides show only while an element, not a hand, is dragged. Only moveElement sets these
        // flags, and release clears them.
        if (this.guideX && this.dragging != null) {
            RoundRect.fill(ctx, this.field_22789 / 2f - 0.5f, 0, 1, this.field_22790, 0, Theme.accent(0.55f * this.open));
        }
        if (this.guideY && this.dragging != null) {
            RoundRect.fill(ctx, 0, this.field_22790 / 2f - 0.5f, this.field_22789, 1, 0, Theme.accent(0.55f * this.open));
        }

        // When nothing is dragged, hover follows the cursor. Otherwise only the dragged element or
        // hand lights up.
        boolean idle = this.dragging == null && this.draggingHand < 0;
        for (int i = 0; i < elements.size(); i++) {
            HudModule element = elements.get(i);
            // Disabled or hidden elements get no frame and keep their last hover value.
            if (!element.isEnabled() || !element.isShown()) continue;
            // Bounds are x, y, width and height in screen pixels, taken from the most recent HUD
            // draw.
            float[] b = element.lastBounds();
            boolean over = element == this.dragging || (idle && Controls.inside(mouseX, mouseY, b[0], b[1], b[2], b[3]));
            this.elementHover[i] = Anim.approach(this.elementHover[i], over ? 1f : 0f, 14f, dt);
            drawElementFrame(ctx, element, b, this.elementHover[i], mouseX, mouseY);
        }

        drawHands(ctx, mouseX, mouseY, dt, idle);
        drawToolbar(ctx, mouseX, mouseY);
        drawHint(ctx);
    }

    private void drawGrid(class_332 ctx) {
        int color = Anim.argb(0.045f * this.open, 0xffffff);
        // Lines start one step in from the edge, so none is drawn at 0. Each line is 1 pixel
        // thick.
        for (float x = GRID; x < this.field_22789; x += GRID) ctx.method_25294((int) x, 0, (int) x + 1, this.field_22790, color);
        for (float y = GRID; y < this.field_22790; y += GRID) ctx.method_25294(0, (int) y, this.field_22789, (int) y + 1, color);
    }

    private void drawElementFrame(class_332 ctx, HudModule element, float[] b, float hover, int mouseX, int mouseY) {
        // The frame is the element's bounds grown by 2 pixels on every side.
        float x = b[0] - 2f, y = b[1] - 2f, w = b[2] + 4f, h = b[3] + 4f;
        RoundRect.fill(ctx, x, y, w, h, 5f, Theme.accent((0.04f + 0.08f * hover) * this.open));
        RoundRect.outline(ctx, x, y, w, h, 5f, 1f, Anim.fade(Anim.lerpColor(0x40ffffff, Theme.accent(0.95f), hover), this.open));

        class_2561 name = element.name();
        class_2561 size = scaleLabel(element);
        float chipW = chipWidth(element);
        float chipH = 12f;
        // The 12-pixel chip sits 2 pixels above the frame unless its top would go above y = 2;
        // then it moves 2 pixels below the frame. For example, a bounds top of 5 gives a frame top
        // of 3 and a chip top of −11, so the chip goes below.
        float chipY = y - chipH - 2f < 2f ? y + h + 2f : y - chipH - 2f;
        RoundRect.fill(ctx, x, chipY, chipW, chipH, 4f, Anim.argb(0.88f * this.open, 0x111114));
        RoundRect.outline(ctx, x, chipY, chipW, chipH, 4f, 1f, Anim.fade(Anim.lerpColor(0x22ffffff, Theme.accent(0.7f), hover), this.open));
        float textY = UiText.yForCenter(UiText.Kind.REGULAR, chipY + chipH / 2f);
        UiText.draw(ctx, this.field_22793, name, x + 5f, textY,
                Anim.argb(this.open, Theme.mix(0xa3a3ad, 0xe8e8ec, hover)), UiText.Kind.REGULAR);
        if (size != null) {
            // The scale label follows the name after a 4-pixel gap, the same gap chipWidth counts.
            UiText.draw(ctx, this.field_22793, size, x + 5f + this.field_22793.method_27525(name) + 4f, textY,
                    Anim.argb(this.open, Theme.accentLight()), UiText.Kind.REGULAR);
        }
        if (element.position().isModified()) {
            // The reset icon takes the chip's last 12 pixels, inside the 13 that chipWidth adds
            // for modified positions. Its hover box matches the rectangle resetButtonOf returns
            // for clicks.
            float rx = x + chipW - 12f;
            boolean overReset = Controls.inside(mouseX, mouseY, rx, chipY, 11f, chipH);
            Sprites.ICONS.draw(ctx, Icon.RESET.ordinal(), rx + 1f, chipY + 2f, 8f,
                    Anim.argb(this.open, overReset ? Theme.accentLight() : 0x6f6f79));
        }
    }

    private static class_2561 scaleLabel(HudModule element) {
        float scale = element.position().scale();
        // A scale of exactly 1 yields no label, so an unscaled chip shows only the name. A scale
        // of 1.1236 becomes "x1.12", always with a dot because of Locale.ROOT.
        return scale == 1f ? null : class_2561.method_43470(String.format(Locale.ROOT, "x%.2f", scale));
    }

    private float chipWidth(HudModule element) {
        class_2561 size = scaleLabel(element);
        // The 10 is 5 pixels of padding on each side of the name.
        return this.field_22793.method_27525(element.name()) + 10f
                + (size != null ? this.field_22793.method_27525(size) + 4f : 0f)
                + (element.position().isModified() ? 13f : 0f);
    }

    private float[] resetButtonOf(HudModule element) {
        // Null means there is no clickable icon: either the position is unmodified, so no icon is
        // drawn, or the element is hidden.
        if (!element.position().isModified() || !element.isShown()) return null;
        float[] b = element.lastBounds();
        float x = b[0] - 2f, y = b[1] - 2f, h = b[3] + 4f;
        // Repeats the chip placement of drawElementFrame, with 14 standing for the chip height of
        // 12 plus the 2-pixel gap. The two must change together, or clicks miss the drawn icon.
        float chipY = y - 14f < 2f ? y + h + 2f : y - 14f;
        return new float[]{x + chipWidth(element) - 12f, chipY, 11f, 12f};
    }

    private HudModule elementAt(double mouseX, double mouseY) {
        List<HudModule> elements = HudRenderer.elements();
        // Walks backwards because method_25394 draws elements in list order. The last overlapping
        // element is therefore drawn on top and takes the click.
        for (int i = elements.size() - 1; i >= 0; i--) {
            HudModule element = elements.get(i);
            if (!element.isEnabled() || !element.isShown()) continue;
            float[] b = element.lastBounds();
            if (Controls.inside(mouseX, mouseY, b[0], b[1], b[2], b[3])) return element;
        }
        return null;
    }

    private void scaleElement(HudModule element, double amount) {
        float[] b = element.lastBounds();
        float oldScale = element.position().scale();
        // One scroll step multiplies the scale by 1.06 or divides by it; only the sign of amount
        // matters.
        element.position().setScale(oldScale * (amount > 0 ? 1.06f : 1f / 1.06f));
        float newScale = element.position().scale();
        // The element is only recentred when its position is custom and setScale actually changed
        // the stored scale. Otherwise only the scale is applied.
        if (!element.position().isCustom() || newScale == oldScale) return;
        // keep the element's visual center fixed while it grows/shrinks
        float baseW = b[2] / oldScale, baseH = b[3] / oldScale;
        float newW = baseW * newScale, newH = baseH * newScale;
        // max(0, …) keeps the clamp range valid when the element is wider than the screen, pinning
        // it at 0.
        float x = Anim.clamp(b[0] + b[2] / 2f - newW / 2f, 0, Math.max(0, this.field_22789 - newW));
        float y = Anim.clamp(b[1] + b[3] / 2f - newH / 2f, 0, Math.max(0, this.field_22790 - newH));
        element.position().set(this.field_22789, this.field_22790, newW, newH, x, y);
    }

    private void drawHands(class_332 ctx, int mouseX, int mouseY, float dt, boolean idle) {
        HandPositionModule module = hands();
        if (!module.isEnabled()) return;
        // While a hand is dragged, it stays highlighted and the other hand fades. While an element
        // is dragged, draggingHand is -1, so neither hand highlights.
        int hovered = idle ? handAt(mouseX, mouseY) : this.draggingHand;
        for (int side = 0; side < 2; side++) {
            this.handHover[side] = Anim.approach(this.handHover[side], hovered == side ? 1f : 0f, 14f, dt);
            float[] p = handScreenPos(side);
            float hover = this.handHover[side];
            HandTransform t = module.current(armOf(side));

            // The ring radius grows from 9 to 12 pixels with hover.
            float ring = 9f + 3f * hover;
            RoundRect.shadow(ctx, p[0] - ring, p[1] - ring, ring * 2f, ring * 2f, ring, 6f, Theme.accent((0.15f + 0.3f * hover) * this.open));
            RoundRect.outline(ctx, p[0] - ring, p[1] - ring, ring * 2f, ring * 2f, ring, 1.5f, Theme.accent((0.5f + 0.5f * hover) * this.open));
            RoundRect.fill(ctx, p[0] - 2f, p[1] - 2f, 4f, 4f, 2f, Theme.accent(this.open));

            // Side 0 uses the right-hand label key and side 1 the left-hand key.
            String key = "hudeditor.briratec." + (side == 0 ? "right" : "left") + "_hand";
            class_2561 label = class_2561.method_43471(key);
            class_2561 value = class_2561.method_43470(String.format(Locale.ROOT, "x%.2f", t.scale()));
            // 16 is 5 pixels of padding on each side plus a 6-pixel minimum gap between the label
            // and the right-aligned value.
            float chipW = this.field_22793.method_27525(label) + this.field_22793.method_27525(value) + 16f;
            float chipX = p[0] - chipW / 2f;
            // The chip is centered under the marker, 4 pixels below the ring.
            float chipY = p[1] + ring + 4f;
            RoundRect.fill(ctx, chipX, chipY, chipW, 12f, 4f, Anim.argb(0.88f * this.open, 0x111114));
            RoundRect.outline(ctx, chipX, chipY, chipW, 12f, 4f, 1f, Anim.fade(Anim.lerpColor(0x22ffffff, Theme.accent(0.7f), hover), this.open));
            float textY = UiText.yForCenter(UiText.Kind.REGULAR, chipY + 6f);
            UiText.draw(ctx, this.field_22793, label, chipX + 5f, textY, Anim.argb(this.open, 0xe8e8ec), UiText.Kind.REGULAR);
            UiText.draw(ctx, this.field_22793, value, chipX + chipW - 5f - this.field_22793.method_27525(value), textY,
                    Anim.argb(this.open, Theme.accentLight()), UiText.Kind.REGULAR);
        }
    }

    private void drawToolbar(class_332 ctx, int mouseX, int mouseY) {
        // Every position and width below is also saved in a field, because method_25402 hit-tests
        // against this layout.
        this.barX = 6f;
        this.barY = 6f;
        class_2561 grid = class_2561.method_43471("hudeditor.briratec.grid");
        class_2561 free = class_2561.method_43471("hudeditor.briratec.free");
        class_2561 reset = class_2561.method_43471("hudeditor.briratec.reset_all");
        class_2561 done = class_2561.method_43471("hudeditor.briratec.done");

        this.gridBtnW = this.field_22793.method_27525(grid) + 14f;
        this.freeBtnW = this.field_22793.method_27525(free) + 14f;
        // The mode segment holds both mode buttons plus 2 pixels of padding on each side.
        float segW = this.gridBtnW + this.freeBtnW + 4f;
        RoundRect.shadow(ctx, this.barX, this.barY + 2f, segW, 18f, 9f, 6f, Anim.argb(0.4f * this.open, 0));
        RoundRect.fill(ctx, this.barX, this.barY, segW, 18f, 9f, Anim.argb(0.9f * this.open, 0x111114));
        // accent fill under the active mode
        float activeX = gridMode ? this.barX + 2f : this.barX + 2f + this.gridBtnW;
        // The accent pill sits under Grid at barX + 2, or under Free directly after Grid.
        float activeW = gridMode ? this.gridBtnW : this.freeBtnW;
        RoundRect.fill(ctx, activeX, this.barY + 2f, activeW, 14f, 7f, Theme.accent(0.9f * this.open));
        float textY = UiText.yForCenter(UiText.Kind.REGULAR, this.barY + 9f);
        drawPlainText(ctx, grid, this.barX + 2f + 7f, textY, gridMode ? 0x111114 : 0xa3a3ad, gridMode);
        drawPlainText(ctx, free, this.barX + 2f + this.gridBtnW + 7f, textY, gridMode ? 0xa3a3ad : 0x111114, !gridMode);

        this.resetBtnW = this.field_22793.method_27525(reset) + 14f;
        // Reset all follows the segment after a 6-pixel gap, and Done follows Reset all after
        // another 6 pixels.
        this.resetBtnX = this.barX + segW + 6f;
        pill(ctx, this.resetBtnX, this.barY, this.resetBtnW, reset, mouseX, mouseY, false);
        this.doneBtnW = this.field_22793.method_27525(done) + 14f;
        this.doneBtnX = this.resetBtnX + this.resetBtnW + 6f;
        pill(ctx, this.doneBtnX, this.barY, this.doneBtnW, done, mouseX, mouseY, true);
    }

    private void pill(class_332 ctx, float x, float y, float w, class_2561 text, int mouseX, int mouseY, boolean primary) {
        boolean over = Controls.inside(mouseX, mouseY, x, y, w, 18f);
        RoundRect.shadow(ctx, x, y + 2f, w, 18f, 9f, 6f, Anim.argb(0.4f * this.open, 0));
        // The primary pill uses the accent as its fill and reaches full alpha on hover. The others
        // switch to a lighter dark fill and an accent outline on hover.
        int fill = primary ? Theme.accent((over ? 1f : 0.85f) * this.open) : Anim.argb(0.9f * this.open, over ? 0x1c1c21 : 0x111114);
        RoundRect.fill(ctx, x, y, w, 18f, 9f, fill);
        if (!primary) RoundRect.outline(ctx, x, y, w, 18f, 9f, 1f, Anim.fade(over ? Theme.accent(0.7f) : 0x22ffffff, this.open));
        drawPlainText(ctx, text, x + 7f, UiText.yForCenter(UiText.Kind.REGULAR, y + 9f),
                primary ? 0x111114 : (over ? Theme.accentLight() : 0xe8e8ec), primary);
    }

    /**
     * Text drawn on top of an accent fill (the active segment, the Done button) goes straight through the
     * vanilla text renderer; everything else goes through {@link UiText}.
     */
    private void drawPlainText(class_332 ctx, class_2561 text, float x, float y, int rgb, boolean onAccent) {
        if (onAccent) {
            // Push and pop bracket the translation so it does not carry over to later draws; the
            // two must stay balanced.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x, y, 0f);
            // On this path alpha never drops below 0.05, unlike the UiText path, which uses open
            // directly.
            ctx.method_51439(this.field_22793, text, 0, 0, Anim.argb(Math.max(this.open, 0.05f), rgb), false);
            ctx.method_51448().method_22909();
        } else {
            UiText.draw(ctx, this.field_22793, text, x, y, Anim.argb(this.open, rgb), UiText.Kind.REGULAR);
        }
    }

    private void drawHint(class_332 ctx) {
        class_2561 hint = class_2561.method_43471("hudeditor.briratec.hint");
        float w = this.field_22793.method_27525(hint) + 14f;
        // Centered horizontally, 40 pixels below the vertical middle.
        float x = (this.field_22789 - w) / 2f;
        float y = this.field_22790 / 2f + 40f;
        RoundRect.fill(ctx, x, y, w, 14f, 7f, Anim.argb(0.7f * this.open, 0x0d0d10));
        UiText.draw(ctx, this.field_22793, hint, x + 7f, UiText.yForCenter(UiText.Kind.REGULAR, y + 7f),
                Anim.argb(0.9f * this.open, 0xa3a3ad), UiText.Kind.REGULAR);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; every other button goes straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        // toolbar
        if (Controls.inside(mouseX, mouseY, this.barX, this.barY, this.gridBtnW + 2f, 18f)) {
            // The Grid hit box spans from barX to barX + gridBtnW + 2, which is its left padding
            // plus the button. The Free box starts where it ends.
            gridMode = true;
            MenuWidget.playClickSound();
            return true;
        }
        if (Controls.inside(mouseX, mouseY, this.barX + 2f + this.gridBtnW, this.barY, this.freeBtnW + 2f, 18f)) {
            gridMode = false;
            MenuWidget.playClickSound();
            return true;
        }
        if (Controls.inside(mouseX, mouseY, this.resetBtnX, this.barY, this.resetBtnW, 18f)) {
            // Resets every element's position, including disabled elements, and both hands,
            // whether or not HandPositionModule is enabled.
            for (HudModule element : HudRenderer.elements()) element.position().reset();
            hands().current(class_1306.field_6183).reset();
            hands().current(class_1306.field_6182).reset();
            MenuWidget.playClickSound();
            return true;
        }
        if (Controls.inside(mouseX, mouseY, this.doneBtnX, this.barY, this.doneBtnW, 18f)) {
            MenuWidget.playClickSound();
            this.method_25419();
            return true;
        }
        // Reset icons are tested before elements, so a chip lying over another element resets its
        // own element instead of starting a drag.
        for (HudModule element : HudRenderer.elements()) {
            if (!element.isEnabled()) continue;
            float[] r = resetButtonOf(element);
            if (r != null && Controls.inside(mouseX, mouseY, r[0], r[1], r[2], r[3])) {
                element.position().reset();
                MenuWidget.playClickSound();
                return true;
            }
        }
        HudModule element = elementAt(mouseX, mouseY);
        if (element != null) {
            float[] b = element.lastBounds();
            this.dragging = element;
            this.grabX = (float) mouseX - b[0];
            this.grabY = (float) mouseY - b[1];
            return true;
        }
        // Hands are tried only when no element is under the cursor, so elements win where the two
        // overlap.
        int hand = handAt(mouseX, mouseY);
        if (hand >= 0) {
            this.draggingHand = hand;
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.dragging != null) {
            moveElement(mouseX, mouseY);
            return true;
        }
        if (this.draggingHand >= 0) {
            HandTransform t = hands().current(armOf(this.draggingHand));
            // screen pixels back to model units at the hand's own depth (inverse of the projection)
            float depth = -(-0.72f + t.z());
            float tan = tanHalfFov();
            float aspect = (float) this.field_22789 / this.field_22790;
            float dx = (float) (mouseX - this.lastMouseX) / this.field_22789 * 2f * depth * tan * aspect;
            // Negated because screen y grows downward while model y grows upward.
            float dy = -(float) (mouseY - this.lastMouseY) / this.field_22790 * 2f * depth * tan;
            t.move(dx, dy);
            // Storing the position makes the next event apply only the new movement.
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    private void moveElement(double mouseX, double mouseY) {
        float[] b = this.dragging.lastBounds();
        float w = b[2], h = b[3];
        // The clamp keeps the whole element on screen before snapping.
        float x = Anim.clamp((float) mouseX - this.grabX, 0, Math.max(0, this.field_22789 - w));
        float y = Anim.clamp((float) mouseY - this.grabY, 0, Math.max(0, this.field_22790 - h));

        // The guides are cleared first, so they stay on only while the current position is
        // center-snapped.
        this.guideX = false;
        this.guideY = false;
        if (gridMode) {
            // Example: on an 800-wide screen, an element 100 wide dragged to x 353 rounds to 352.
            // Its center at 402 is 2 from 400, under CENTER_SNAP, so x becomes 350 and the
            // vertical guide shows.
            x = Math.round(x / SNAP) * SNAP;
            y = Math.round(y / SNAP) * SNAP;
            if (Math.abs(x + w / 2f - this.field_22789 / 2f) < CENTER_SNAP) {
                x = (this.field_22789 - w) / 2f;
                this.guideX = true;
            }
            if (Math.abs(y + h / 2f - this.field_22790 / 2f) < CENTER_SNAP) {
                y = (this.field_22790 - h) / 2f;
                this.guideY = true;
            }
        }
        // Passes the screen size and element size along with the new top-left corner.
        this.dragging.position().set(this.field_22789, this.field_22790, w, h, x, y);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // A release with nothing held goes to the superclass untouched.
        if (this.dragging == null && this.draggingHand < 0) return super.method_25406(mouseX, mouseY, button);
        // Clears both kinds of drag and both guides, whichever button was released.
        this.dragging = null;
        this.draggingHand = -1;
        this.guideX = false;
        this.guideY = false;
        return true;
    }

    @Override
    protected boolean onScroll(double mouseX, double mouseY, double amount) {
        // Target order: the dragged element, else the element under the cursor (only when no hand
        // is dragged), else the dragged hand, else the hand under the cursor.
        HudModule element = this.dragging != null ? this.dragging : this.draggingHand < 0 ? elementAt(mouseX, mouseY) : null;
        if (element != null) {
            scaleElement(element, amount);
            return true;
        }
        int hand = this.draggingHand >= 0 ? this.draggingHand : handAt(mouseX, mouseY);
        // With nothing under the cursor, the scroll passes to superScroll.
        if (hand < 0) return superScroll(mouseX, mouseY, amount);
        HandTransform t = hands().current(armOf(hand));
        // While class_437.method_25442() returns true, scrolling pushes the hand in depth by 0.04
        // per unit of amount, keeping its magnitude. Otherwise it scales by 1.06 per step, using
        // only the sign.
        if (class_437.method_25442()) t.moveDepth((float) amount * 0.04f);
        else t.scaleBy(amount > 0 ? 1.06f : 1f / 1.06f);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes through method_25419 so the editor drops straight back to the game.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        // Every key other than Escape goes to the superclass.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Passes null to field_22787.method_1507; nothing happens when field_22787 is null.
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }
}
