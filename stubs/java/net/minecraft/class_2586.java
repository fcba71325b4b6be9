/* Stand-in for Minecraft's BlockEntity (a block with extra state, e.g. a chest or sign), written from the mod's calls. */
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;

    /** A block entity at the position, for the host to place. */
    protected class_2586(class_2338 pos) {
        this.pos = pos;
    }

    public class_2338 method_11016() {
        return pos;
    }
}
