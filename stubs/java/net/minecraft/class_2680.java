/* Stand-in for Minecraft's BlockState (a placed block's state), written from the mod's calls. */
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;
    private final class_265 shape;

    class_2680(class_2248 block, class_265 shape) {
        this.block = block;
        this.shape = shape;
    }

    public class_2248 method_26204() {
        return block;
    }

    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return shape;
    }

    public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) {
        return shape;
    }
}
