/*
 * Cancels the block entity dispatcher's render call whenever the chunk tweaks module reports that
 * this block entity is culled. Neither the block entity's renderer nor any of its geometry then
 * runs for that frame.
 */
package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.ChunkTweaksModule;

import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips drawing a block entity the chunk tweaks module culls by distance. */
@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {

    /**
     * Runs at the head of render with cancellation allowed, so a cancel returns before the
     * dispatcher does any work for this block entity.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void briratec$blockEntityDistance(class_2586 blockEntity, float tickDelta, class_4587 matrices,
                                              class_4597 vertexConsumers, CallbackInfo ci) {
        // The module is fetched from ModuleManager on every call, and the decision rests wholly on
        // cullsBlockEntity given what method_11016 returns.
        if (ModuleManager.get(ChunkTweaksModule.class).cullsBlockEntity(blockEntity.method_11016())) ci.cancel();
    }
}
