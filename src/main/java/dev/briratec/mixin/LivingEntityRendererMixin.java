package dev.briratec.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.briratec.render.afterimage.Afterimage;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records a player's body for the afterimage trail while the body is drawn. */
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    /**
     * The rest of render draws the body through the consumers returned here. A body drawn while
     * another is recorded gets the game's own consumers, not the other body's recorder.
     */
    @ModifyVariable(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), argsOnly = true)
    private class_4597 briratec$beginAfterimage(class_4597 vertexConsumers, @Local(argsOnly = true) class_1309 entity) {
        return Afterimage.beginBody(entity, Afterimage.unwrap(vertexConsumers));
    }

    @Inject(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("RETURN"))
    private void briratec$endAfterimage(class_1309 entity, float yaw, float tickDelta, class_4587 matrices,
                                        class_4597 vertexConsumers, int light, CallbackInfo ci) {
        Afterimage.endBody();
    }
}
