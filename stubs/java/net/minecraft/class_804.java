/* Stand-in for Minecraft's Transformation (a rotation, translation and scale), written from the mod's calls. */
package net.minecraft;

import org.joml.Vector3f;


public final class class_804 {
    public final Vector3f field_4286;
    public final Vector3f field_4285;

    public class_804(Vector3f translation, Vector3f scale) {
        this.field_4286 = translation;
        this.field_4285 = scale;
    }
}
