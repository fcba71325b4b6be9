package dev.briratec.mixin;

import dev.briratec.render.anim.PerspectiveAnimation;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Scales the third-person camera distance by the perspective animation. */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @ModifyVariable(method = "clipToSpace", at = @At("HEAD"), argsOnly = true)
    private double briratec$perspectiveDistance(double desiredCameraDistance) {
        // Scaled before the clip, so walls still pull the camera in.
        return desiredCameraDistance * PerspectiveAnimation.distanceFactor();
    }
}
