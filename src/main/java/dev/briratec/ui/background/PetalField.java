/*
 * Keeps an array of petals whose count follows the screen area, moves each petal every frame and
 * draws them as rotated textured quads. resize must run first: the array starts empty, so until
 * then update and render do nothing. resize also sets the bounds that update uses to recycle
 * petals. Recycling resets the same Petal objects through spawn, so no new petals are created
 * between resizes.
 */
package dev.briratec.ui.background;

import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.TexQuads;

import java.util.Random;

import net.minecraft.class_332;

/**
 * One depth layer of falling cherry petals: a flock that drifts down, sways
 * side to side and tumbles (the square sprite is flattened by a cos of its
 * flip angle and tinted on its back face, faking a rotation in depth).
 * {@link Depth#BACK} petals are small, numerous, slow and faint;
 * {@link Depth#FRONT} petals are larger, fewer, faster and more opaque.
 */
public final class PetalField {

    public enum Depth {
        BACK(20, 2.2f, 4.2f, 7f, 13f, 0.35f, 0.6f, 0.6f),
        FRONT(12, 4.8f, 8f, 13f, 22f, 0.55f, 0.85f, 1.0f);

        final int baseCount;
        final float minSize, maxSize, minSpeed, maxSpeed, minAlpha, maxAlpha, wind;

        Depth(int baseCount, float minSize, float maxSize, float minSpeed, float maxSpeed,
              float minAlpha, float maxAlpha, float wind) {
            this.baseCount = baseCount;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minSpeed = minSpeed;
            this.maxSpeed = maxSpeed;
            this.minAlpha = minAlpha;
            this.maxAlpha = maxAlpha;
            this.wind = wind;
        }
    }

    private static final class Petal {
        float baseX, y, size, speed, swayAmp, swayFreq, swayPhase;
        float rotation, rotationSpeed, flip, flipSpeed, alpha;
        int variant;
    }

    private final Depth depth;
    private final Random random = new Random();
    private Petal[] petals = new Petal[0];
    private int width, height;

    public PetalField(Depth depth) {
        this.depth = depth;
    }

    public void resize(int width, int height) {
        // Count scales with screen area: 480 by 270 gives 1.0, so BACK keeps 20 petals and FRONT
        // 12, and larger screens cap at 1.8 times that.
        float scale = Anim.clamp(width * height / 129600f, 0.6f, 1.8f);
        int count = Math.round(depth.baseCount * scale);
        if (count == petals.length && width == this.width && height == this.height) return;
        Petal[] next = new Petal[count];
        for (int i = 0; i < count; i++) {
            // Surviving petals keep their position in proportion to the new size. The
            // positive-size check skips the division on the first call, when the old width and
            // height are zero.
            if (i < petals.length && this.width > 0 && this.height > 0) {
                Petal p = petals[i];
                p.baseX *= width / (float) this.width;
                p.y *= height / (float) this.height;
                next[i] = p;
            } else {
                next[i] = new Petal();
                spawn(next[i], width, height, true);
            }
        }
        this.petals = next;
        this.width = width;
        this.height = height;
    }

    public void update(float dt, float time) {
        // Wind swings between 1 and 9 before the depth factor and never turns negative. Petals
        // therefore always drift right, so only the right edge needs a recycle check.
        float wind = (5f + 4f * (float) Math.sin(time * 0.13f)) * depth.wind;
        for (Petal p : petals) {
            p.y += p.speed * dt;
            p.baseX += wind * dt;
            p.swayPhase += p.swayFreq * dt;
            p.rotation += p.rotationSpeed * dt;
            p.flip += p.flipSpeed * dt;
            // A petal is recycled once it is fully below the bottom, or past the right edge by its
            // sway, its size and a margin of 20.
            if (p.y - p.size > height || p.baseX - p.swayAmp - p.size > width + 20) {
                spawn(p, width, height, false);
            }
        }
    }

    public void render(class_332 ctx, float alpha) {
        if (petals.length == 0 || alpha <= 0.01f || !Sprites.PETALS.isReady()) return;
        Sprites.PETALS.begin(ctx);
        for (Petal p : petals) {
            float x = p.baseX + (float) Math.sin(p.swayPhase) * p.swayAmp;
            float flip = (float) Math.cos(p.flip);
            // The floor keeps an edge-on petal at 18 percent of its width instead of letting it
            // vanish.
            float flatten = Math.max(0.18f, Math.abs(flip));
            int shade = flip < 0f ? 0xE6D2DA /* tint for the back face */ : 0xFFFFFF;
            int color = Anim.argb(p.alpha * alpha, shade);
            float half = p.size / 2.0f;
            // Leans the petal up to 0.35 radians in step with its swing, most strongly as it
            // passes the middle of each sway.
            float tilt = (float) Math.cos(p.swayPhase) * 0.35f;
            TexQuads.rotated(x, p.y, half * flatten, half, p.rotation + tilt,
                    Sprites.PETALS.u0(p.variant), 0f, Sprites.PETALS.u1(p.variant), 1f, color);
        }
        TexQuads.end();
    }

    private void spawn(Petal p, int width, int height, boolean anywhere) {
        float sizeT = random.nextFloat();
        p.size = Anim.lerp(depth.minSize, depth.maxSize, sizeT);
        // Size sets 60 percent of the speed mix, so larger petals mostly fall faster; sizeT 1 with
        // a zero roll gives t 0.6.
        p.speed = Anim.lerp(depth.minSpeed, depth.maxSpeed, sizeT * 0.6f + random.nextFloat() * 0.4f);
        p.swayAmp = 5f + random.nextFloat() * 14f;
        p.swayFreq = 0.4f + random.nextFloat() * 0.8f;
        p.swayPhase = random.nextFloat() * 6.2832f;
        p.rotation = random.nextFloat() * 6.2832f;
        p.rotationSpeed = (random.nextFloat() - 0.5f) * 2.2f;
        p.flip = random.nextFloat() * 6.2832f;
        p.flipSpeed = 0.8f + random.nextFloat() * 2.2f;
        p.alpha = Anim.lerp(depth.minAlpha, depth.maxAlpha, random.nextFloat());
        p.variant = random.nextFloat() < 0.7f ? 0 : 1;
        // Spans from 15 percent of the width left of the screen to its right edge, leaving room
        // for the rightward drift.
        p.baseX = -width * 0.15f + random.nextFloat() * width * 1.15f;
        // The initial fill scatters petals over the whole height. Respawns start above the top by
        // two sizes plus up to a quarter of the height, which staggers their return.
        p.y = anywhere ? random.nextFloat() * height : -p.size * 2f - random.nextFloat() * height * 0.25f;
    }
}
