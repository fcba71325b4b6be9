/* Stand-in for Minecraft's NativeImage (pixels in memory), written from the mod's calls. */
package net.minecraft;

/** Pixels as the game keeps them: 0xAABBGGRR. */
public final class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void method_4305(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** The pixel at x, y as 0xAABBGGRR. */
    public int pixel(int x, int y) {
        return pixels[y * width + x];
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
