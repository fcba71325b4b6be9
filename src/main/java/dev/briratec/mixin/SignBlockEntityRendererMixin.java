/*
 * Cancels sign text rendering at its start whenever ChunkTweaksModule.cullsSignText returns true
 * for the sign's block position; other work of the sign renderer is not affected by this hook.
 */
package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.ChunkTweaksModule;

import net.minecraft.class_2338;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8242;
import net.minecraft.class_837;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips sign text rendering when the chunk tweaks module culls it. */
@Mixin(class_837.class)
public abstract class SignBlockEntityRendererMixin {

    @Inject(method = "renderText", at = @At("HEAD"), cancellable = true)
    private void briratec$signTextDistance(class_2338 pos, class_8242 text, class_4587 matrices, class_4597 vertexConsumers,
                                          int light, int lineHeight, int lineWidth, boolean front, CallbackInfo ci) {
        // The position is the only value passed, so the decision cannot depend on the text, the
        // front flag or the light level.
        if (ModuleManager.get(ChunkTweaksModule.class).cullsSignText(pos)) ci.cancel();
    }
}
