/* Stand-in for Minecraft's Framebuffer (a render target), written from the mod's calls. */
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;

    protected class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public void method_1235(boolean setViewport) {
    }
}
