/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_638;

import org.joml.Matrix4f;

/** What the world renderer hands to each stage of {@link WorldRenderEvents}. */
public interface WorldRenderContext {
    class_4587 matrixStack();

    float tickDelta();

    class_4184 camera();

    Matrix4f projectionMatrix();

    class_638 world();

    class_4604 frustum();

    interface BlockOutlineContext {
        class_1297 entity();

        double cameraX();

        double cameraY();

        double cameraZ();

        class_2338 blockPos();

        class_2680 blockState();
    }
}
