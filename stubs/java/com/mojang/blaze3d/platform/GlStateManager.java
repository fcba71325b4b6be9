/* Stand-in for Mojang's blaze3d, written from the mod's calls: drawing state calls do nothing here. */
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    /** Source blend factors. */
    public enum class_4535 {
        ONE, ONE_MINUS_DST_COLOR, SRC_ALPHA
    }

    /** Destination blend factors. */
    public enum class_4534 {
        ONE, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, ZERO
    }
}
