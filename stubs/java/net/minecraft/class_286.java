/* Stand-in for Minecraft's BufferRenderer (draws finished vertex batches), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


/** Nothing is rasterised: each drawn batch is kept until the host clears them, so a caller can read back what a frame drew. */
public final class class_286 {
    private static final List<class_287.class_7433> DRAWN = new ArrayList<>();

    private class_286() {
    }

    public static void method_43433(class_287.class_7433 built) {
        DRAWN.add(built);
    }

    public static List<class_287.class_7433> drawn() {
        return DRAWN;
    }
}
