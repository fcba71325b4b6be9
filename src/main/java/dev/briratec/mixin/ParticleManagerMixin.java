package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.ParticleCullingModule;
import dev.briratec.module.impl.optimization.ParticleOptimizationModule;
import dev.briratec.module.impl.visuals.CriticalFxModule;

import java.util.Map;
import java.util.Queue;

import net.minecraft.class_1297;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Particle limits when a particle is added, frustum culling when each particle is drawn, and the
 * game's critical-hit emitter left out while the critical-hit effects hide the vanilla ones.
 */
@Mixin(class_702.class)
public abstract class ParticleManagerMixin {

    @Shadow @Final private Map<?, Queue<class_703>> field_3830; // particles

    /** The current count is every live particle over all sheets. */
    @Inject(method = "addParticle(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void briratec$particleLimit(class_703 particle, CallbackInfo ci) {
        int count = 0;
        for (Queue<class_703> sheet : this.field_3830.values()) count += sheet.size();
        if (ModuleManager.get(ParticleOptimizationModule.class).rejects(particle, count)) ci.cancel();
    }

    /** A culled particle builds no geometry this frame; every other one is built as usual. */
    @WrapOperation(method = "renderParticles", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/particle/Particle;buildGeometry(Lnet/minecraft/client/render/VertexConsumer;Lnet/minecraft/client/render/Camera;F)V"))
    private void briratec$cullParticle(class_703 particle, class_4588 buffer, class_4184 camera, float tickDelta,
                                       Operation<Void> original) {
        if (ModuleManager.get(ParticleCullingModule.class).culls(particle)) return;
        original.call(particle, buffer, camera, tickDelta);
    }

    /** The game's critical-hit particles come from a crit emitter on the struck entity. */
    @Inject(method = "addEmitter(Lnet/minecraft/entity/Entity;Lnet/minecraft/particle/ParticleEffect;)V",
            at = @At("HEAD"), cancellable = true)
    private void briratec$hideVanillaCrits(class_1297 entity, class_2394 parameters, CallbackInfo ci) {
        if (parameters != class_2398.field_11205) return;
        CriticalFxModule module = ModuleManager.get(CriticalFxModule.class);
        if (module.isEnabled() && module.hideVanilla.isOn()) ci.cancel();
    }
}
