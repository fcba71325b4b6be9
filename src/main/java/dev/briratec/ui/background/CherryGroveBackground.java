package dev.briratec.ui.background;

import dev.briratec.BriraTec;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.TexQuads;
import dev.briratec.ui.render.Textures;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/** The generated menu background: three painted layers drawn with mouse-driven parallax. The layers are painted off-thread and uploaded once. */
public final class CherryGroveBackground {

    /** Back to front. */
    public static final int LAYER_SKY = 0;
    public static final int LAYER_HILLS = 1;
    public static final int LAYER_FOREGROUND = 2;

    /** Fixed seed: the wallpaper is the same world every launch. */
    private static final long SEED = 118152041034600L;

    /** Per-layer scroll strength at a full edge; the gaps between them are the parallax. */
    private static final float[] PARALLAX = {3f, 8f, 17f};

    /**
     * Indexed by the LAYER_ constants; poll uploads painted layer i under IDS[i].
     */
    private static final class_2960[] IDS = {
        BriraTec.id("generated/bg_sky"),
        BriraTec.id("generated/bg_hills"),
        BriraTec.id("generated/bg_foreground")
    };

    /* ===== loading ===== */

    private static CompletableFuture<int[][]> pending;
    private static class_1043[] textures;
    private static boolean failed;

    /** Starts painting the layers on a worker thread, unless already loaded, loading or failed. */
    public static void requestLoad() {
        // Failure is sticky: after one failed paint, nothing retries for the rest of the run.
        if (textures != null || pending != null || failed)
            return;

        // Painting runs on a worker executor; the upload to textures happens only in poll.
        pending = CompletableFuture.supplyAsync(() -> CherryGrovePainter.paint(SEED), class_156.method_18349());
    }

    /** Uploads the painted layers once they are ready; true when the textures exist. */
    public static boolean poll() {
        if (textures != null)
            return true;

        if (pending != null && pending.isDone()) {
            try {
                // join rethrows a painting failure as an unchecked exception, which the catch
                // below handles.
                int[][] layers = pending.join();
                class_1043[] uploaded = new class_1043[layers.length];

                for (int i = 0; i < layers.length; i++)
                    uploaded[i] = Textures.upload(IDS[i], layers[i], CherryGrovePainter.WIDTH, CherryGrovePainter.HEIGHT, null);

                // Publish only once every layer exists.
                textures = uploaded;
            } catch (Exception e) {
                failed = true;
                BriraTec.LOGGER.error("Failed to generate the menu background", e);
            }

            // Cleared after both success and failure, so requestLoad never starts a second load.
            pending = null;
        }

        return textures != null;
    }

    /* ===== drawing ===== */

    // Textures are shared statically, while parallax and time belong to each instance.

    /** Smoothed toward the mouse so the layers drift to a stop instead of snapping. */
    private float parallaxX;
    private float parallaxY;
    private float time;

    public void update(float dt, float time, int mouseX, int mouseY, int width, int height) {
        this.time = time;

        // Maps the mouse to -1..1 across the screen. A zero size leaves the target at the centre.
        float targetX = width > 0 ? Anim.clamp((float) mouseX / width * 2f - 1f, -1f, 1f) : 0f;
        float targetY = height > 0 ? Anim.clamp((float) mouseY / height * 2f - 1f, -1f, 1f) : 0f;

        // At speed 2.2, about 67% of the remaining gap closes in half a second.
        parallaxX = Anim.approach(parallaxX, targetX, 2.2f, dt);
        parallaxY = Anim.approach(parallaxY, targetY, 2.2f, dt);
    }

    /** Draws one layer at {@code alpha}, shifted by its parallax and a slow drift. */
    public void drawLayer(class_332 ctx, int layer, int width, int height, float alpha) {
        // Skips layers that are effectively invisible.
        if (textures == null || alpha <= 0.003f)
            return;

        float strength = PARALLAX[layer];
        // The drift swings up to 30% of strength, for example ±5.1 for the foreground.
        float drift = (float) Math.sin(time * 0.07f + layer * 1.7f) * strength * 0.3f;

        float offsetX = -parallaxX * strength + drift;
        // The vertical swing is half the horizontal one.
        float offsetY = -parallaxY * strength * 0.5f;

        // Cover-scaled with a margin that grows with the layer's swing, so parallax never uncovers an edge.
        float margin = strength * 1.6f + 2f;
        // Foreground example: margin 17*1.6+2 = 29.2, which exceeds its worst horizontal shift of
        // 17+5.1 = 22.1.
        float coverW = width + margin * 2f;
        float coverH = height + margin * 2f;

        float aspect = 16f / 9f;
        float drawW;
        float drawH;

        // A screen wider than 16:9 matches the width and overflows vertically; otherwise it
        // matches the height.
        if (coverW / coverH > aspect) {
            drawW = coverW;
            drawH = coverW / aspect;
        } else {
            drawH = coverH;
            drawW = coverH * aspect;
        }

        float x = (width - drawW) / 2f + offsetX;
        float y = (height - drawH) / 2f + offsetY;

        TexQuads.begin(ctx, IDS[layer]);
        // Full UVs with a white tint, so only alpha changes the texture's color.
        TexQuads.quad(x, y, drawW, drawH, 0f, 0f, 1f, 1f, Anim.argb(alpha, 0xFFFFFF));
        TexQuads.end();
    }

}
