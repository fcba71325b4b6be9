/* Stand-in for Minecraft's BlockHitResult (a look ray that met a block), written from the mod's calls. */
package net.minecraft;

public final class class_3965 extends class_239 {
    private final class_2338 blockPos;

    class_3965(class_243 pos, class_2338 blockPos) {
        super(pos, class_240.field_1332);
        this.blockPos = blockPos;
    }

    public class_2338 blockPos() {
        return blockPos;
    }
}
