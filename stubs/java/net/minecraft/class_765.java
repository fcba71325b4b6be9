/* Stand-in for Minecraft's LightmapTextureManager (the light-map texture, rebuilt when dirty), written from the mod's mixins. */
package net.minecraft;

public class class_765 {
    private boolean field_4135;
}
