package dev.briratec.ui.clickgui;

import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import net.minecraft.class_332;

/**
 * Thin overlay scrollbar: only the subtle thumb shows at rest, widening on hover and
 * filling solid while dragged. Owns its own drag state.
 */
public final class ScrollBar {
    /** Width of the grab strip around the thumb, wider than the thumb itself. */
    private static final float HIT_WIDTH = 10f;

    private float x, y, h, barY, barH, maxScroll;
    private float hover;
    private boolean dragging;
    private float grab;

    public void render(class_332 g, float x, float y, float h, float scroll, float maxScroll,
                       float viewH, int mouseX, int mouseY, float dt, float alpha) {
        this.x = x;
        this.y = y;
        this.h = h;
        this.maxScroll = maxScroll;
        if (maxScroll <= 0.5f) { // nothing to scroll: no thumb (and a drag can't outlive it)
            this.maxScroll = 0f;
            dragging = false;
            return;
        }

        // Thumb length is proportional to the visible fraction, with a minimum of 18. For h = 200,
        // viewH = 200 and maxScroll = 600, the thumb is 200·200/800 = 50.
        this.barH = Math.max(18f, h * viewH / (viewH + maxScroll));
        this.barY = y + (h - barH) * Anim.clamp01(scroll / maxScroll);
        boolean over = Controls.inside(mouseX, mouseY, x - 3.5f, y, HIT_WIDTH, h);
        hover = Anim.approach(hover, (over || dragging) ? 1f : 0f, 14f, dt);

        // rest → widen on hover → fill solid while dragged
        float width = 3f + 2f * hover;
        float left = x + 1.5f - width / 2f;
        if (hover > 0.01f) RoundRect.fill(g, left, y, width, h, width / 2f, Anim.argb(0.05f * hover * alpha, 0xFFFFFF));
        int thumb = dragging ? Theme.accent(0.85f * alpha) : Anim.argb((0.18f + 0.22f * hover) * alpha, 0xFFFFFF);
        RoundRect.fill(g, left, barY, width, barH, width / 2f, thumb);
    }

    public boolean mouseClicked(double mx, double my) {
        // render zeroes maxScroll when there is nothing to scroll, so clicks fall through.
        if (maxScroll <= 0f || !Controls.inside(mx, my, x - 3.5f, y, HIT_WIDTH, h)) return false;
        dragging = true;
        // Pressing on the thumb keeps the cursor's offset within it. Pressing the track centres
        // the thumb under the cursor.
        grab = my >= barY && my <= barY + barH ? (float) (my - barY) : barH / 2f;
        return true;
    }

    /** The scroll offset the thumb's current position maps to. */
    public float drag(double mouseY) {
        // Math.max(1f, …) avoids dividing by zero when the thumb fills the whole track.
        float travel = Math.max(1f, h - barH);
        return Anim.clamp01((float) (mouseY - grab - y) / travel) * maxScroll;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void release() {
        dragging = false;
    }
}
