package dev.briratec.module.impl.unsafe;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

/**
 * Client-only camera entity for free-cam. It is never added to the world; it
 * only exists so the camera has something to follow.
 */
final class FreeCamEntity extends class_1297 {
    static final float EYE_HEIGHT = 1.62f;

    FreeCamEntity(class_1937 world) {
        super(class_1299.field_6097, world);
        // No clipping against blocks.
        this.field_5960 = true;
    }

    @Override
    protected float method_18378(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
