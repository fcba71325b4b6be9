/* Stand-in for Minecraft's BakedModel (an item's model), written from the mod's calls. */
package net.minecraft;

public class class_1087 {
    private final boolean depth;
    private final class_809 transformation;

    public class_1087(boolean depth, class_809 transformation) {
        this.depth = depth;
        this.transformation = transformation;
    }

    public boolean method_4712() {
        return depth;
    }

    public class_809 method_4709() {
        return transformation;
    }
}
