package dev.briratec.hud;

import com.google.gson.JsonObject;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Base class for HUD elements — each one is a {@link Module}, by default in the
 * {@link Category#HUD} category. {@link #render} owns the enable/visibility animation and the
 * user-placed position; subclasses draw their content via {@link #draw}.
 */
public abstract class HudModule extends Module {
    /** While set, enabled elements are drawn even when they have no content. */
    private static boolean previewMode;

    /**
     * Stored with the module's config through writeExtra and readExtra.
     */
    protected final HudPosition position = new HudPosition();

    /**
     * Animated between 0 and 1; the element is drawn and counts as shown only above 0.01.
     */
    private float visibility;
    private float lastX;
    private float lastY;
    private float lastW;
    private float lastH;

    protected HudModule(String id, boolean enabledByDefault) {
        this(id, Category.HUD, enabledByDefault);
    }

    protected HudModule(String id, Category category, boolean enabledByDefault) {
        super(id, category, true, enabledByDefault);
    }

    /** While set, every enabled element is drawn regardless of {@link #hasContent}. */
    public static void setPreview(boolean preview) {
        previewMode = preview;
    }

    protected static boolean preview() {
        return previewMode;
    }

    /** Whether this element currently has something to display — hidden otherwise. */
    protected boolean hasContent(class_310 client) {
        return true;
    }

    protected abstract float width(class_310 client);

    protected abstract float height(class_310 client);

    /** Top-left default position in screen pixels. */
    protected abstract float defaultX(int screenW, int screenH, float width, float height);

    protected abstract float defaultY(int screenW, int screenH, float width, float height);

    /** Draws the content with its top-left at {@code (x, y)}; {@code alpha} is the animated opacity. */
    protected abstract void draw(class_332 context, class_310 client, float x, float y, float alpha,
            float dt, float tickDelta);

    /** Called every render regardless of visibility — keep samplers and trackers running here. */
    protected void update(class_310 client, float dt) {
    }

    /** Animates visibility and places the element — call from the HUD renderer. */
    public final void render(class_332 context, class_310 client, float dt, float tickDelta) {
        // Runs before the visibility check so trackers keep sampling while the element is hidden
        // or disabled.
        update(client, dt);

        boolean show = isEnabled() && (previewMode || hasContent(client));
        // Fade-out uses a higher rate than fade-in.
        visibility = Anim.approach(visibility, show ? 1.0F : 0.0F, show ? 10.0F : 12.0F, dt);
        // Returning here leaves lastBounds at the last drawn frame.
        if (visibility <= 0.01F) {
            return;
        }

        int screenW = context.method_51421();
        int screenH = context.method_51443();
        float scale = position.scale();
        // Sizes are scaled first so clamping, stored fractions and defaults all work in on-screen
        // pixels.
        float width = width(client) * scale;
        float height = height(client) * scale;
        float[] pos = position.resolve(screenW, screenH, width, height, defaultX(screenW, screenH, width, height),
                defaultY(screenW, screenH, width, height));
        // Read out at once because resolve hands back a shared array.
        float x = pos[0];
        float y = pos[1];

        lastX = x;
        lastY = y;
        lastW = width;
        lastH = height;

        float alpha = Anim.easeOutCubic(visibility);
        // At exactly 100% the content is drawn in place with no matrix push.
        if (scale == 1.0F) {
            draw(context, client, x, y, alpha, dt, tickDelta);
        } else {
            // Subclasses draw in unscaled local pixels; scale as a whole from the element's top-left.
            context.method_51448().method_22903();
            // Translate then scale, so local (0, 0) lands on (x, y); at scale 2 with x = 10, local
            // x = 5 ends at 20.
            context.method_51448().method_46416(x, y, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            draw(context, client, 0.0F, 0.0F, alpha, dt, tickDelta);
            context.method_51448().method_22909();
        }
    }

    public final HudPosition position() {
        return position;
    }

    /** Current on-screen x, y, width, height of the element. */
    public final float[] lastBounds() {
        // Fresh array each call, unlike HudPosition.resolve.
        return new float[] {lastX, lastY, lastW, lastH};
    }

    public final boolean isShown() {
        return visibility > 0.01F;
    }

    @Override
    public void writeExtra(JsonObject data) {
        position.write(data);
    }

    @Override
    public void readExtra(JsonObject data) {
        position.read(data);
    }

    @Override
    public void resetExtra() {
        position.reset();
    }
}
