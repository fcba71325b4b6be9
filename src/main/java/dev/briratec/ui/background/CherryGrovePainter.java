/*
 * Paints a dusk scene of blossom trees as three transparent ARGB layers (sky, hills and
 * foreground), each WIDTH by HEIGHT, and softens each layer with its own blur. All three painters
 * draw from one Random created from the seed, so the same seed gives the same pixels only while
 * the layers and every draw keep their current order. Terrain lines come from ridge, which builds
 * value noise (Noise1D) and returns one height per column. Ridges are filled with ridgePath, and
 * trees are drawn with drawTree on top of taperedCurve and fillBlob. The sun position is shared by
 * the sky glow, the sun rays and the rim light on tree canopies.
 */
package dev.briratec.ui.background;

import dev.briratec.ui.render.Textures;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Procedurally paints a Cherry Grove layer sheet using only Java geometry with blurred edges.
 */
public final class CherryGrovePainter {

    /**
     * Every layer, ridge array and pixel array is sized from these two constants.
     */
    public static final int WIDTH = 960;
    public static final int HEIGHT = 540;

    /**
     * The sun centre, at (480, about 299.7). The sky glow, the sun rays and the sunward rim test
     * in drawTree all use it.
     */
    private static final float SUN_X = 480;
    private static final float SUN_Y = HEIGHT * 0.555f;

    private CherryGrovePainter() {
    }

    /**
     * @param seed generation seed
     * @return ARGB pixel arrays [sky, hills, foreground], each {@link #WIDTH} x {@link #HEIGHT}.
     */
    public static int[][] paint(long seed) {
        // One generator is shared by all three layers, so the later layers depend on how many
        // values the earlier ones consumed.
        Random random = new Random(seed);
        int[] sky = pixels(paintSky(random));
        int[] hills = pixels(paintHills(random));
        int[] foreground = pixels(paintForeground(random));

        // Each layer gets its own blur radius: 2 for the sky, 1 for the hills and 3 for the
        // foreground.
        blur(sky, WIDTH, HEIGHT, 2);
        blur(hills, WIDTH, HEIGHT, 1);
        blur(foreground, WIDTH, HEIGHT, 3);
        return new int[][]{sky, hills, foreground};
    }

    private static BufferedImage paintSky(Random random) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = Textures.graphics(image);

        g.setPaint(new LinearGradientPaint(0, 0, 0, HEIGHT,
                new float[]{0f, 0.28f, 0.46f, 0.56f, 0.62f, 1f},
                new Color[]{new Color(0x0B0A12), new Color(0x1C1726), new Color(0x4A2E40),
                        new Color(0x9E5E50), new Color(0xE3A35E), new Color(0xE3A35E)}));
        g.fillRect(0, 0, WIDTH, HEIGHT);

        // faint stars in the upper sky
        for (int i = 0; i < 110; i++) {
            float x = random.nextFloat() * WIDTH;
            float y = random.nextFloat() * HEIGHT * 0.36f;
            float r = 0.5f + random.nextFloat() * 0.9f;
            // Star brightness falls off linearly towards the bottom of the star band (0.36 of
            // HEIGHT, about 194 px). For example, a base alpha of 100 at y = 97.2 gives 50.
            // Math.max keeps the alpha from going negative.
            int alpha = (int) ((30 + random.nextInt(120)) * (1f - y / (HEIGHT * 0.36f)));
            g.setColor(new Color(255, 240, 225, Math.max(0, alpha)));
            g.fill(new Ellipse2D.Float(x - r, y - r, r * 2, r * 2));
        }

        // A radial glow of radius 528 centred on the sun is laid over the whole gradient. It is
        // brightest in the inner 7% and fully transparent at its edge.
        g.setPaint(new RadialGradientPaint(SUN_X, SUN_Y, 528, new float[]{0f, 0.07f, 0.28f, 1f},
                new Color[]{new Color(255, 232, 170, 235), new Color(255, 200, 120, 170),
                        new Color(242, 150, 90, 60), new Color(242, 150, 90, 0)}));
        g.fillRect(0, 0, WIDTH, HEIGHT);

        // faint haze streaks across the horizon
        for (int i = 0; i < 9; i++) {
            float w = 120 + random.nextFloat() * 200;
            float h = 4 + random.nextFloat() * 9;
            float x = random.nextFloat() * WIDTH - w / 2;
            float y = HEIGHT * (0.36f + random.nextFloat() * 0.17f);
            g.setColor(new Color(250, 190, 140, 25 + random.nextInt(45)));
            g.fill(new Ellipse2D.Float(x, y, w, h));
        }

        // sun disk
        g.setColor(new Color(0xFFF4D8));
        g.fill(new Ellipse2D.Float(SUN_X - 15, SUN_Y - 15, 30, 30));

        // soft sun rays fanning out from the sun
        for (int i = 0; i < 11; i++) {
            // Eleven rays are spread 15 degrees apart, from -165 to -15 degrees around straight up
            // (negative y is up on screen), and each gets a small gaussian jitter. Each ray is a
            // thin triangle that starts at the sun.
            double angle = Math.toRadians(-90 + (i - 5) * 15 + random.nextGaussian() * 4);
            double spread = Math.toRadians(1.5 + random.nextFloat() * 2.5);
            double len = 672;
            Path2D.Double ray = new Path2D.Double();
            ray.moveTo(SUN_X, SUN_Y);
            ray.lineTo(SUN_X + Math.cos(angle - spread) * len, SUN_Y + Math.sin(angle - spread) * len);
            ray.lineTo(SUN_X + Math.cos(angle + spread) * len, SUN_Y + Math.sin(angle + spread) * len);
            ray.closePath();
            // The ray's gradient fades with distance from the sun, reaching alpha 0 at the ray's
            // tip, 672 px out.
            g.setPaint(new RadialGradientPaint(SUN_X, SUN_Y, (float) len, new float[]{0f, 0.5f, 1f},
                    new Color[]{new Color(255, 225, 170, 40), new Color(255, 210, 150, 14),
                            new Color(255, 210, 150, 0)}));
            g.fill(ray);
        }

        // silhouette ranges on the horizon
        float[] far = ridge(random, HEIGHT * 0.585f, HEIGHT * 0.085f, 0.0062f, 5, true);
        g.setPaint(new LinearGradientPaint(0, HEIGHT * 0.48f, 0, HEIGHT * 0.66f,
                new float[]{0f, 1f}, new Color[]{new Color(0x86576A), new Color(0xB27466)}));
        g.fill(ridgePath(far));

        float[] near = ridge(random, HEIGHT * 0.64f, HEIGHT * 0.05f, 0.0085f, 4, true);
        g.setPaint(new LinearGradientPaint(0, HEIGHT * 0.58f, 0, HEIGHT * 0.72f,
                new float[]{0f, 1f}, new Color[]{new Color(0x5A3849), new Color(0x6E4450)}));
        g.fill(ridgePath(near));

        // sparse blossom drifting just above the near hill line
        for (int x = 0; x < WIDTH; x += 5 + random.nextInt(9)) {
            if (random.nextFloat() <= 0.6f) {
                float y = near[x];
                int blobs = 3 + random.nextInt(4);
                for (int b = 0; b < blobs; b++) {
                    float r = 1.6f + random.nextFloat() * 3.2f;
                    float bx = x + (random.nextFloat() - 0.5f) * 8;
                    // Blobs sit 2 to 7 px above the near ridge line and scatter 4 px left or right
                    // of the column.
                    float by = y - 2 - random.nextFloat() * 5;
                    g.setColor(random.nextBoolean() ? new Color(204, 124, 154, 210) : new Color(232, 158, 182, 200));
                    g.fill(new Ellipse2D.Float(bx - r, by - r, r * 2, r * 2));
                }
            }
        }

        // thin warm haze band over the horizon
        g.setPaint(new LinearGradientPaint(0, HEIGHT * 0.5f, 0, HEIGHT * 0.78f,
                new float[]{0f, 0.5f, 1f},
                new Color[]{new Color(240, 170, 110, 0), new Color(240, 170, 110, 70),
                        new Color(240, 170, 110, 0)}));
        // The band starts at 0.5 of HEIGHT (270) and is 152 px tall, so it ends near 0.78 of
        // HEIGHT, where the gradient also ends.
        g.fillRect(0, (int) (HEIGHT * 0.5f), WIDTH, 152);

        g.dispose();
        return image;
    }

    private static BufferedImage paintHills(Random random) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = Textures.graphics(image);

        // The hill line is smooth (sharp is false). It has three octaves and sits around 0.735 of
        // HEIGHT.
        float[] hill = ridge(random, HEIGHT * 0.735f, HEIGHT * 0.05f, 0.0045f, 3, false);

        int trees = 12;
        for (int i = 0; i < trees; i++) {
            // Each of the 12 trees is placed at a random point in the middle 70% of its own equal
            // slot, which keeps the trees spread out and never stacked.
            float x = (i + 0.15f + random.nextFloat() * 0.7f) * WIDTH / trees;
            // centerFactor is 0 at the middle of the image and 1 at either edge, so trees are
            // scaled from 0.75 at the centre up to 1.2 at the edges.
            float centerFactor = Math.abs(x - WIDTH / 2f) / (WIDTH / 2f);
            float height = (55 + random.nextFloat() * 45) * (0.75f + centerFactor * 0.45f);
            // The index is clamped to 0..WIDTH, the full range of the WIDTH+1 ridge array. The
            // trunk base is set 6 px below the crest.
            float baseY = hill[Math.min(WIDTH, Math.max(0, (int) x))] + 6;
            // Trees are drawn before the hill fill, so the hill covers the bottom of every trunk.
            drawGeneratedTree(g, random, x, baseY, height, MID_TREE);
        }

        g.setPaint(new LinearGradientPaint(0, HEIGHT * 0.66f, 0, HEIGHT,
                new float[]{0f, 1f}, new Color[]{new Color(0x4A3040), new Color(0x22161D)}));
        g.fill(ridgePath(hill));

        // bright dusk rim along the crest
        g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(new Color(255, 196, 140, 80));
        Path2D.Double crest = new Path2D.Double();
        crest.moveTo(0, hill[0]);
        // The step of 2 ends exactly at hill[WIDTH] because WIDTH is even.
        for (int x = 2; x <= WIDTH; x += 2) crest.lineTo(x, hill[x]);
        g.draw(crest);

        for (int i = 0; i < 900; i++) {
            int x = random.nextInt(WIDTH);
            // Raising the random value to the power 1.6 pulls most petals towards the crest. The
            // spread reaches up to 0.2 of HEIGHT below it.
            float y = hill[x] + 3 + (float) Math.pow(random.nextFloat(), 1.6) * HEIGHT * 0.20f;
            float r = 0.8f + random.nextFloat() * 1.8f;
            g.setColor(new Color(200, 110, 145, 70 + random.nextInt(90)));
            g.fill(new Ellipse2D.Float(x - r, y - r * 0.6f, r * 2, r * 1.2f));
        }
        g.dispose();
        return image;
    }

    private static BufferedImage paintForeground(Random random) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = Textures.graphics(image);

        float[] ground = ridge(random, HEIGHT * 0.93f, HEIGHT * 0.04f, 0.004f, 3, false);
        g.setPaint(new LinearGradientPaint(0, HEIGHT * 0.86f, 0, HEIGHT,
                new float[]{0f, 1f}, new Color[]{new Color(0x1A1117), new Color(0x0A0709)}));
        g.fill(ridgePath(ground));

        for (int i = 0; i < 700; i++) {
            int x = random.nextInt(WIDTH);
            // Ground petals lie in a band 2 px to about 45 px below the ground line.
            float y = ground[x] + 2 + random.nextFloat() * HEIGHT * 0.08f;
            float r = 1f + random.nextFloat() * 2.4f;
            g.setColor(new Color(176, 92, 128, 90 + random.nextInt(100)));
            g.fill(new Ellipse2D.Float(x - r, y - r * 0.6f, r * 2, r * 1.2f));
        }

        // Both foreground trees are rooted 12 px below the bottom edge, so their bases are never
        // visible. Each has three canopy lobes with a canopy radius of 88 (left) or 82 (right).
        drawTree(g, random, FORE_TREE, WIDTH * 0.075f, HEIGHT + 12, WIDTH * 0.13f, HEIGHT * 0.36f, 26,
                new float[][]{{WIDTH * 0.03f, HEIGHT * 0.12f}, {WIDTH * 0.17f, HEIGHT * 0.05f},
                        {WIDTH * 0.285f, HEIGHT * 0.17f}}, 88);
        drawTree(g, random, FORE_TREE, WIDTH * 0.94f, HEIGHT + 12, WIDTH * 0.875f, HEIGHT * 0.38f, 24,
                new float[][]{{WIDTH * 0.985f, HEIGHT * 0.10f}, {WIDTH * 0.83f, HEIGHT * 0.06f},
                        {WIDTH * 0.72f, HEIGHT * 0.20f}}, 82);

        g.dispose();
        return image;
    }

    /**
     * Colours for one tree. The trunk colour is used for the trunk and branches, shadow, base and
     * light for the three canopy passes, and rim for the sunward edge.
     */
    private record TreeStyle(Color trunk, Color shadow, Color base, Color light, Color rim) {
    }

    private static final TreeStyle MID_TREE = new TreeStyle(new Color(0x2B1A20), new Color(0x8C4868),
            new Color(0xC86F95), new Color(0xF3AAC6), new Color(0xFFD6AE));
    private static final TreeStyle FORE_TREE = new TreeStyle(new Color(0x1C0F15), new Color(0x5A2A48),
            new Color(0x8E4A6C), new Color(0xC46E95), new Color(0xF7B2CA));

    /**
     * A canopy blob. (cx, cy) is the centre of the lobe it belongs to and is used by the strand,
     * highlight and rim tests. square selects a rounded square instead of a circle.
     */
    private record Blob(float x, float y, float r, boolean square, float cx, float cy) {
    }

    /** Procedural blossom tree: layered bezier trunk with branches and clustered canopy blobs. */
    private static void drawGeneratedTree(Graphics2D g, Random random, float x, float baseY,
                                          float height, TreeStyle s) {
        // The lean is up to 17.5% of the tree height to either side. The crown starts at 55% of
        // the height above the base.
        float lean = (random.nextFloat() - 0.5f) * height * 0.35f;
        float topX = x + lean;
        float topY = baseY - height * 0.55f;
        // There are 2 or 3 side branches. Lobe 0 sits just above the crown, and the side lobes are
        // spread evenly from -0.5 to +0.5 of 0.75 of the height, plus jitter.
        int branches = 2 + random.nextInt(2);
        float[][] canopies = new float[branches + 1][];
        canopies[0] = new float[]{topX, topY - height * 0.12f};
        for (int i = 0; i < branches; i++) {
            float side = branches == 1 ? 0 : ((float) i / (branches - 1)) - 0.5f;
            float bx = topX + side * height * 0.75f + (random.nextFloat() - 0.5f) * height * 0.15f;
            float by = topY - height * (0.12f + random.nextFloat() * 0.22f);
            canopies[i + 1] = new float[]{bx, by};
        }
        float trunkWidth = height * 0.07f;
        drawTree(g, random, s, x, baseY, topX, topY, trunkWidth, canopies, height * 0.30f);
    }

    /**
     * Procedural pixel tree: a tapered leaning trunk, one branch per canopy lobe, and a cloud of
     * blob canopies drawn with a shadow, base and highlight pass plus a rim on the sunward side.
     */
    private static void drawTree(Graphics2D g, Random random, TreeStyle s,
                                 float baseX, float baseY, float topX, float topY, float trunkWidth,
                                 float[][] canopies, float canopyRadius) {
        // trunk with one branch towards each canopy lobe
        g.setColor(s.trunk());
        // bend follows 80% of the lean plus a random amount of up to one trunk width either way.
        // Only a fifth of it reaches the curve's control point, which sits halfway up the trunk.
        float bend = (topX - baseX) * 0.8f + (random.nextFloat() - 0.5f) * trunkWidth * 2;
        taperedCurve(g, baseX, baseY, baseX + bend * 0.2f, (baseY + topY) / 2, topX, topY,
                trunkWidth, trunkWidth * 0.62f);
        for (float[] c : canopies) {
            float ctrlX = topX + (c[0] - topX) * 0.25f;
            float ctrlY = topY + (c[1] - topY) * 0.75f;
            // Each branch ends a quarter of the canopy radius below its lobe centre, so the blobs
            // drawn later cover the branch tip.
            taperedCurve(g, topX, topY, ctrlX, ctrlY, c[0], c[1] + canopyRadius * 0.25f,
                    trunkWidth * 0.6f, trunkWidth * 0.22f);
        }

        // canopy blobs around each lobe centre
        List<Blob> blobs = new ArrayList<>();
        for (float[] c : canopies) {
            // The number of blobs per lobe grows with the canopy radius. A radius of 88 gives 16 +
            // 24.64, which is 40 blobs, and a radius of 24 gives 22.
            int count = (int) (16 + canopyRadius * 0.28f);
            for (int i = 0; i < count; i++) {
                // Clamped gaussians keep blobs within 1.8 standard deviations. That means up to
                // about 1.12 times the radius sideways and 0.65 times the radius vertically, which
                // gives each lobe a wide, flat shape.
                float bx = c[0] + (float) clampGaussian(random) * canopyRadius * 0.62f;
                float by = c[1] + (float) clampGaussian(random) * canopyRadius * 0.36f;
                float r = canopyRadius * (0.20f + random.nextFloat() * 0.20f);
                blobs.add(new Blob(bx, by, r, random.nextFloat() < 0.22f, c[0], c[1]));
            }
        }

        // dangling blossom strands: small columns hanging from blobs below the lobe centre
        for (Blob b : blobs) {
            // Only blobs below the lobe centre can get a strand, and each such blob has a 35%
            // chance. Strands are painted before the shade passes, so the blobs cover their tops.
            if (b.y() > b.cy() + canopyRadius * 0.10f && random.nextFloat() < 0.35f) {
                float len = b.r() * (0.6f + random.nextFloat() * 1.1f);
                float w = Math.max(1.2f, b.r() * 0.22f);
                g.setColor(random.nextBoolean() ? s.base() : s.shadow());
                g.fill(new RoundRectangle2D.Float(b.x() - w / 2, b.y(), w, len + b.r() * 0.5f, w, w));
            }
        }

        // shade passes: shadow below, base middle, light upper-left
        for (Blob b : blobs) fillBlob(g, b, 0, b.r() * 0.3f, 1.0f, s.shadow());
        for (Blob b : blobs) fillBlob(g, b, 0, 0, 0.88f, s.base());
        for (Blob b : blobs) {
            // Only blobs above or near the lobe centre get the smaller light blob, which is
            // shifted up and to the left.
            if (b.y() < b.cy() + canopyRadius * 0.05f) {
                fillBlob(g, b, -b.r() * 0.12f, -b.r() * 0.28f, 0.55f, s.light());
            }
        }
        // rim on the blobs lying towards the sun
        Color rim = new Color(s.rim().getRed(), s.rim().getGreen(), s.rim().getBlue(), 120);
        for (Blob b : blobs) {
            // This is the unit direction from the lobe centre to the sun. The blob's offset from
            // the centre is projected onto it, and only blobs more than 0.3 of the canopy radius
            // towards the sun get the rim.
            float dx = SUN_X - b.cx();
            float dy = SUN_Y - b.cy();
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            dx /= len;
            dy /= len;
            float ox = b.x() - b.cx();
            float oy = b.y() - b.cy();
            if (ox * dx + oy * dy > canopyRadius * 0.30f) {
                fillBlob(g, b, dx * b.r() * 0.45f, dy * b.r() * 0.45f, 0.4f, rim);
            }
        }
    }

    private static void fillBlob(Graphics2D g, Blob b, float ox, float oy, float scale, Color c) {
        g.setColor(c);
        float r = b.r() * scale;
        float x = b.x() + ox - r;
        float y = b.y() + oy - r;
        if (b.square()) {
            // A square blob is a rounded square whose corner arc is 0.7 times its radius.
            g.fill(new RoundRectangle2D.Float(x, y, r * 2, r * 2, r * 0.7f, r * 0.7f));
        } else {
            g.fill(new Ellipse2D.Float(x, y, r * 2, r * 2));
        }
    }

    private static double clampGaussian(Random random) {
        // Caps a standard gaussian at ±1.8.
        return Math.max(-1.8, Math.min(1.8, random.nextGaussian()));
    }

    /** Fills a tapered quadratic-bezier stroke from (x0,y0) to (x1,y1) bent through (cx,cy). */
    private static void taperedCurve(Graphics2D g, float x0, float y0, float cx, float cy,
                                     float x1, float y1, float w0, float w1) {
        // The curve is sampled at 25 points (t = 0..1 in steps of 1/24). At each point the Bezier
        // position and its derivative, the tangent, are computed.
        int steps = 24;
        float[] lx = new float[steps + 1], ly = new float[steps + 1];
        float[] rx = new float[steps + 1], ry = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            float u = 1 - t;
            float px = u * u * x0 + 2 * u * t * cx + t * t * x1;
            float py = u * u * y0 + 2 * u * t * cy + t * t * y1;
            float tx = 2 * u * (cx - x0) + 2 * t * (x1 - cx);
            float ty = 2 * u * (cy - y0) + 2 * t * (y1 - cy);
            float len = (float) Math.sqrt(tx * tx + ty * ty);
            // Guards against a zero-length tangent, for example where the control point coincides
            // with an end point. In that case the offset is simply scaled by the raw tangent
            // components.
            if (len < 1e-4f) len = 1;
            // The width changes linearly from w0 to w1 along t. Each side point is the centre
            // point moved half that width along the normal (-ty, tx).
            float half = (w0 + (w1 - w0) * t) / 2;
            float nx = -ty / len * half;
            float ny = tx / len * half;
            lx[i] = px + nx;
            ly[i] = py + ny;
            rx[i] = px - nx;
            ry[i] = py - ny;
        }
        Path2D.Float path = new Path2D.Float();
        path.moveTo(lx[0], ly[0]);
        // The outline runs out along the left edge and back along the right edge in reverse,
        // giving one closed ribbon.
        for (int i = 1; i <= steps; i++) path.lineTo(lx[i], ly[i]);
        for (int i = steps; i >= 0; i--) path.lineTo(rx[i], ry[i]);
        path.closePath();
        g.fill(path);
        // round off the far end
        float r = w1 / 2;
        g.fill(new Ellipse2D.Float(x1 - r, y1 - r, r * 2, r * 2));
    }

    private static float[] ridge(Random random, float base, float amplitude, float frequency,
                                 int octaves, boolean sharp) {
        Noise1D noise = new Noise1D(random);
        // The random offset shifts where sampling starts on the 256-value periodic noise, so
        // ridges built from the same table still differ. Each ridge call consumes 257 floats.
        float offset = random.nextFloat() * 100;
        float[] ys = new float[WIDTH + 1];
        for (int x = 0; x <= WIDTH; x++) {
            float n = noise.fbm(offset + x * frequency, octaves);
            if (sharp) {
                // Folding n around 0.5 turns every noise value into 1 minus its distance from the
                // midpoint doubled, so values of 0 and 1 both drop to 0 and 0.5 becomes a peak.
                n = 1 - Math.abs(n * 2 - 1);
            }
            // n runs from 0 to 1, so a height runs from base + 0.6·amplitude down to base -
            // 1.4·amplitude. Larger n means higher on screen.
            ys[x] = base - amplitude * (n * 2 - 0.6f);
        }
        return ys;
    }

    private static Path2D.Float ridgePath(float[] ys) {
        Path2D.Float path = new Path2D.Float();
        // The path starts and ends at the bottom corners, so filling it covers everything below
        // the ridge line.
        path.moveTo(0, HEIGHT);
        for (int x = 0; x <= WIDTH; x += 2) {
            path.lineTo(x, ys[x]);
        }
        path.lineTo(WIDTH, ys[WIDTH]);
        path.lineTo(WIDTH, HEIGHT);
        path.closePath();
        return path;
    }

    /** 1D value noise for terrain ridges. */
    private static final class Noise1D {
        /**
         * A 256-entry lattice of random values in [0,1). Sampling wraps with & 255, so the noise
         * repeats every 256 units.
         */
        private final float[] values = new float[256];

        Noise1D(Random random) {
            for (int i = 0; i < values.length; i++) {
                values[i] = random.nextFloat();
            }
        }

        float sample(float x) {
            // Math.floor, together with & 255, also maps negative inputs onto valid indices. The
            // smoothstep f·f·(3-2f) gives interpolation with zero slope at each lattice point.
            int i = (int) Math.floor(x);
            float f = x - i;
            f = f * f * (3 - 2 * f);
            float a = values[i & 255];
            float b = values[(i + 1) & 255];
            return a + (b - a) * f;
        }

        float fbm(float x, int octaves) {
            float sum = 0;
            // Each octave halves the amplitude and roughly doubles the frequency (×2.03). Dividing
            // by the total amplitude keeps the result in [0,1]. With 3 octaves that total is
            // 0.875.
            float amplitude = 0.5f;
            float norm = 0;
            for (int o = 0; o < octaves; o++) {
                sum += sample(x) * amplitude;
                norm += amplitude;
                x *= 2.03f;
                amplitude *= 0.5f;
            }
            return sum / norm;
        }
    }

    private static int[] pixels(BufferedImage image) {
        // Reads the image row by row into a new array in the default ARGB format, with a scan
        // width of WIDTH.
        return image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH);
    }

    /** Separable gaussian-ish blur on a straight-alpha ARGB array, done through premultiplication. */
    static void blur(int[] argb, int w, int h, int radius) {
        // A radius of zero or less leaves the array untouched. The arrays must hold w·h pixels.
        if (radius <= 0) return;
        int n = w * h;
        int[][] channels = new int[4][n];
        // premultiplied per-channel buffers: a, r, g, b
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            int a = c >>> 24;
            channels[0][i] = a;
            // Colours are premultiplied so that transparent pixels don't bleed their colour into
            // their neighbours. For example, red 200 at alpha 128 becomes 200·128/255, which
            // truncates to 100.
            channels[1][i] = ((c >> 16) & 255) * a / 255;
            channels[2][i] = ((c >> 8) & 255) * a / 255;
            channels[3][i] = (c & 255) * a / 255;
        }
        int[] tmp = new int[n];
        for (int[] channel : channels) {
            // three box blurs approximate a gaussian
            for (int pass = 0; pass < 3; pass++) {
                // Each pass blurs horizontally into tmp, then vertically back into the channel, so
                // after three passes the result is back in channels.
                boxHorizontal(channel, tmp, w, h, radius);
                boxVertical(tmp, channel, w, h, radius);
            }
        }
        for (int i = 0; i < n; i++) {
            int a = channels[0][i];
            // Pixels left with no alpha become fully zero. Otherwise the colour is
            // un-premultiplied with truncation, so 100·255/128 gives 199, and the result is capped
            // at 255.
            if (a <= 0) {
                argb[i] = 0;
            } else {
                int r = Math.min(255, channels[1][i] * 255 / a);
                int g = Math.min(255, channels[2][i] * 255 / a);
                int b = Math.min(255, channels[3][i] * 255 / a);
                argb[i] = (Math.min(255, a) << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static void boxHorizontal(int[] src, int[] dst, int w, int h, int r) {
        // The box is a sliding window of 2r+1 pixels. Positions past the edge repeat the edge
        // pixel. For r = 2 the first sum is 3·src[0] + src[1] + src[2].
        int div = r * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sum = 0;
            for (int k = -r; k <= r; k++) {
                sum += src[row + Math.max(0, Math.min(w - 1, k))];
            }
            for (int x = 0; x < w; x++) {
                // Adding div/2 rounds to the nearest value. The window then slides by adding the
                // pixel entering at x+r+1 and removing the one leaving at x-r, both clamped to the
                // row.
                dst[row + x] = (sum + div / 2) / div;
                sum += src[row + Math.min(w - 1, x + r + 1)] - src[row + Math.max(0, x - r)];
            }
        }
    }

    private static void boxVertical(int[] src, int[] dst, int w, int h, int r) {
        int div = r * 2 + 1;
        for (int x = 0; x < w; x++) {
            int sum = 0;
            for (int k = -r; k <= r; k++) {
                // This works the same as the horizontal pass but down each column, with the rows
                // clamped to 0..h-1.
                sum += src[Math.max(0, Math.min(h - 1, k)) * w + x];
            }
            for (int y = 0; y < h; y++) {
                dst[y * w + x] = (sum + div / 2) / div;
                sum += src[Math.min(h - 1, y + r + 1) * w + x] - src[Math.max(0, y - r) * w + x];
            }
        }
    }
}
