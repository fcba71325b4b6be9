package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.AnimationOptimizationModule;

import net.minecraft.class_1060;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Throttles animated textures: the texture manager's tick, which advances every animated sprite
 * once per client tick, is skipped as the animation optimization decides.
 */
@Mixin(class_1060.class)
public abstract class TextureManagerMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void briratec$throttleAnimatedTextures(CallbackInfo ci) {
        if (ModuleManager.get(AnimationOptimizationModule.class).skipsTextureTick()) ci.cancel();
    }
}
