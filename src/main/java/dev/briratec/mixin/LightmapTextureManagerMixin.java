package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.FullbrightModule;

import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fullbright raises the gamma the light map is built with, easing in and out. */
@Mixin(class_765.class)
public abstract class LightmapTextureManagerMixin {

    @Shadow private boolean field_4135; // dirty

    /**
     * update runs every frame but rebuilds the map only when dirty; while the fade runs it is
     * rebuilt on every frame, so the brightness eases smoothly.
     */
    @Inject(method = "update", at = @At("HEAD"))
    private void briratec$fullbrightFade(float delta, CallbackInfo ci) {
        if (ModuleManager.get(FullbrightModule.class).isAnimating()) this.field_4135 = true;
    }

    /** The gamma option's value, as update reads it. */
    @ModifyExpressionValue(method = "update", at = @At(value = "INVOKE", target = "Ljava/lang/Double;floatValue()F", ordinal = 0, remap = false),
            slice = @Slice(from = @At(value = "INVOKE", target = "Lnet/minecraft/client/option/GameOptions;getGamma()Lnet/minecraft/client/option/SimpleOption;")))
    private float briratec$fullbrightGamma(float gamma) {
        return ModuleManager.get(FullbrightModule.class).apply(gamma);
    }
}
