/* Stand-in for Minecraft's Frustum (what the camera can see), written from the mod's calls. */
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;


public class class_4604 {
    private final FrustumIntersection intersection;
    private final double x;
    private final double y;
    private final double z;

    /** The view-projection matrix and the camera position the boxes are taken relative to. */
    public class_4604(Matrix4f viewProjection, double x, double y, double z) {
        this.intersection = new FrustumIntersection(viewProjection);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean method_23093(class_238 box) {
        return intersection.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
}
