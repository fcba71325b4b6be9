/* Stand-in for Minecraft's Window (the game window), written from the mod's calls. */
package net.minecraft;

/** A window of a framebuffer size and GUI scale; its handle is a stand-in number, not a GLFW window. */
public final class class_1041 {
    private final int width;
    private final int height;
    private final double scale;

    public class_1041(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public long method_4490() {
        return 1L;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    public double method_4495() {
        return scale;
    }

    public int scaledWidth() {
        return (int) Math.ceil(width / scale);
    }

    public int scaledHeight() {
        return (int) Math.ceil(height / scale);
    }
}
