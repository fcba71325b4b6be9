/* Stand-in for Minecraft's SimpleFramebuffer (an off-screen render target), written from the mod's calls. */
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth, boolean getError) {
        super(width, height);
    }

    public void method_1230(boolean getError) {
    }

    public void method_1236(float r, float g, float b, float a) {
    }

    public void method_1238() {
    }

    public int method_30277() {
        return 1;
    }
}
