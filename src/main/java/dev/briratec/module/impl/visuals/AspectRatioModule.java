package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;

/**
 * Changes the view's aspect ratio. Two fitting modes are offered:
 * <ul>
 *   <li><b>stretch</b> — the projection is built at the target ratio and fills
 *       the window;</li>
 *   <li><b>bars</b> — the image keeps the window's ratio and is letterboxed
 *       with black bars to the requested one.</li>
 * </ul>
 *
 * <p>Switching the ratio, the custom FOV or the module itself eases the view
 * toward the new state instead of jumping.
 */
public final class AspectRatioModule extends Module {
    /** width:height per preset; {@code custom} reads the two number settings. */
    private static final float[][] PRESETS = {
            {16, 9},
            {16, 10},
            {4, 3},
            {5, 4},
            {21, 9},
    };

    /** How fast the ratio morphs toward its target, per second. */
    private static final float SPEED = 9.0F;

    /**
     * The option names must stay in the same order as the PRESETS rows, with "custom" last. Any
     * index at or past PRESETS.length reads the custom settings. The default index 2 is "4_3".
     */
    public final ModeSetting preset = add(new ModeSetting("preset",
            2, "16_9", "16_10", "4_3", "5_4", "21_9", "custom"));
    public final NumberSetting customWidth = add(
            new NumberSetting("custom_width", 16, 1, 32, 1, ""));
    /**
     * The minimum of 1 keeps the custom ratio from dividing by zero.
     */
    public final NumberSetting customHeight = add(
            new NumberSetting("custom_height", 9, 1, 32, 1, ""));
    public final ModeSetting fit = add(new ModeSetting("fit", 0, "stretch", "bars"));
    public final BoolSetting customFov = add(new BoolSetting("custom_fov", false));
    public final NumberSetting fov = add(new NumberSetting("fov", 90, 10, 150, 1, "°"));
    public final ActionSetting reset = add(new ActionSetting("reset", this::resetValues));

    private final FrameClock clock = new FrameClock();

    /**
     * Only the settings return to their defaults; the on-screen ratio and FOV then ease toward the
     * new targets instead of snapping.
     */
    private void resetValues() {
        preset.reset();
        customWidth.reset();
        customHeight.reset();
        fit.reset();
        customFov.reset();
        fov.reset();
    }

    /** 0..1: how much of the module's view is applied. Drives the ease in/out. */
    private float ratioBlend;
    /** 0..1: how much of the custom FOV is applied. */
    private float fovBlend;

    /** The ratio currently on screen, chasing {@link #targetRatio()}. */
    private float ratio = -1;
    /** The FOV currently on screen in custom-FOV mode, chasing {@link #fov}. */
    private float fovValue = -1;

    public AspectRatioModule() {
        super("aspect_ratio", Category.VISUALS, true, false);
        customWidth.visibleWhen(() -> preset.is("custom"));
        customHeight.visibleWhen(() -> preset.is("custom"));
        fov.visibleWhen(customFov::isOn);
    }

    /** Width:height the view is fitted to right now. */
    public float targetRatio() {
        int p = preset.index();
        if (p < PRESETS.length) {
            return PRESETS[p][0] / PRESETS[p][1];
        }
        // Reached only for "custom". For example, 21 and 9 give 2.333.
        return customWidth.floatValue() / customHeight.floatValue();
    }

    /** The real window's aspect ratio — what the fit modes measure against. */
    private static float windowRatio() {
        class_1041 window = class_310.method_1551().method_22683();
        // A zero or negative divisor falls back to a square 1.0 rather than dividing by zero.
        return window.method_4506() <= 0
                ? 1.0F
                : (float) window.method_4489() / window.method_4506();
    }

    /** Advances both eases and the shown ratio and FOV by one rendered frame. */
    private void update() {
        float dt = clock.tick();
        ratioBlend = Anim.approach(ratioBlend, isEnabled() ? 1.0F : 0.0F, SPEED, dt);
        fovBlend = Anim.approach(fovBlend,
                isEnabled() && customFov.isOn() ? 1.0F : 0.0F, SPEED, dt);
        float target = targetRatio();
        // The -1 sentinel means no frame has run yet, so the first update snaps straight to the
        // target instead of easing up from -1.
        ratio = ratio < 0 ? target : Anim.approach(ratio, target, SPEED, dt);
        float targetFov = fov.floatValue();
        fovValue = fovValue < 0 ? targetFov : Anim.approach(fovValue, targetFov, SPEED, dt);
    }

    /** True while the animated view should be in effect at all. */
    private boolean active() {
        // Stays true after disabling until both blends reach 0, so the ease-out can finish before
        // the view returns to normal.
        return isEnabled() || ratioBlend > 0 || fovBlend > 0;
    }

    private float shownRatio(float window) {
        // A blend of 0 yields the window's own ratio, so a fully eased-out module leaves the view
        // unchanged.
        return Anim.lerp(window, ratio, ratioBlend);
    }

    /**
     * The projection's aspect ratio. Bars mode keeps the real one (the fitting
     * happens after the projection exists, in {@link #adjustProjection}).
     */
    public float projectionAspect(float vanilla) {
        if (!active()) {
            return vanilla;
        }
        update();
        if (fit.is("stretch")) {
            return shownRatio(vanilla);
        }
        // In bars mode the projection keeps the real ratio; adjustProjection and renderBars do the
        // fitting.
        return vanilla;
    }

    /**
     * Fits a built projection to the shown ratio. Only bars mode rewrites the
     * projection: when the shown ratio is wider than the window, the scene is
     * scaled down toward the centre.
     */
    public void adjustProjection(Matrix4f projection) {
        if (!active() || !fit.is("bars")) {
            return;
        }
        float window = windowRatio();
        float shown = shownRatio(window);
        // Only a wider shown ratio shrinks the scene. For example, 21:9 (2.333) in a 16:9 window
        // (1.778) scales by 0.762. A narrower ratio keeps the projection, and side bars cover the
        // edges.
        if (shown > window) {
            float scale = window / shown;
            projection.scaleLocal(scale, scale, 1.0F);
        }
    }

    /** Multiplier the field of view is scaled by; 1.0 leaves it untouched. */
    public double fovFactor(int optionsFov) {
        // The non-positive guard avoids dividing by zero below.
        if (!active() || optionsFov <= 0) {
            return 1.0;
        }
        update();
        // Example: option FOV 70, custom 90, blend 0.5 gives a shown FOV of 80 and a factor of
        // 1.143.
        float shown = Anim.lerp(optionsFov, fovValue, fovBlend);
        return shown / optionsFov;
    }

    /** Paints the letterbox bars in bars mode. */
    public void renderBars(class_332 context) {
        if (!active() || !fit.is("bars")) {
            return;
        }
        int width = context.method_51421();
        int height = context.method_51443();
        if (width <= 0 || height <= 0) {
            return;
        }
        float window = (float) width / height;
        float shown = shownRatio(window);
        // The 0.001 tolerance keeps float noise from drawing hairline bars when the ratios are
        // effectively equal.
        if (shown < window - 0.001F) {
            // Side bars: in a 1920×1080 window showing 4:3, each bar is (1920 − 1080 × 1.333) / 2
            // = 240.
            float bar = (width - height * shown) / 2.0F;
            fill(context, 0, 0, bar, height);
            fill(context, width - bar, 0, bar, height);
        } else if (shown > window + 0.001F) {
            // Top and bottom bars: with 21:9 in 1920×1080, each bar is (1080 − 1920 / 2.333) / 2 ≈
            // 128.
            float bar = (height - width / shown) / 2.0F;
            fill(context, 0, 0, width, bar);
            fill(context, 0, height - bar, width, bar);
        }
    }

    /** A black fill with float edges: a 64×64 integer fill scaled to size. */
    private static void fill(class_332 context, float x, float y, float w, float h) {
        // Zero or negative sizes draw nothing, which also covers bars that round down to nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(w / 64.0F, h / 64.0F, 1.0F);
        context.method_25294(0, 0, 64, 64, 0xFF000000);
        context.method_51448().method_22909();
    }
}
