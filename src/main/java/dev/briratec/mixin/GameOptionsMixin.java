package dev.briratec.mixin;

import dev.briratec.render.anim.PerspectiveAnimation;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the perspective animation hold back a perspective change. */
@Mixin(class_315.class)
public abstract class GameOptionsMixin {

    @Inject(method = "setPerspective", at = @At("HEAD"), cancellable = true)
    private void briratec$animatePerspective(class_5498 perspective, CallbackInfo ci) {
        // The client's options are this object, the one the game sets the perspective on.
        if (PerspectiveAnimation.onSetPerspective(class_310.method_1551().field_1690, perspective)) ci.cancel();
    }
}
