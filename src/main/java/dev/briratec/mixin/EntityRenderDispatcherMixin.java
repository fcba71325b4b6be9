package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.EntityDistanceModule;
import dev.briratec.module.impl.optimization.EntityOptimizationModule;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Entity culling by the per-frame item/orb limits and by the per-kind render distances. */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

    /** x, y and z are the camera position the world renderer passes in. */
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void briratec$cullEntity(class_1297 entity, class_4604 frustum, double x, double y, double z,
                                     CallbackInfoReturnable<Boolean> cir) {
        if (ModuleManager.get(EntityOptimizationModule.class).culls(entity)
                || ModuleManager.get(EntityDistanceModule.class).culls(entity, x, y, z)) cir.setReturnValue(false);
    }
}
