/*
 * Brackets the renderLabelIfPresent call inside an entity renderer's render with a pause and a
 * resume of Afterimage capture, so the label's geometry stays out of the recorded body. The two
 * hooks must stay paired on the same call: one without the other would leave capture paused.
 */
package dev.briratec.mixin;

import dev.briratec.render.afterimage.Afterimage;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The name label is drawn inside a body's render but is no part of the body: the afterimage
 * capture is paused around it.
 */
@Mixin(class_897.class)
public abstract class EntityRendererMixin {

    /**
     * Both hooks target the call itself, so when render skips the label neither runs and capture
     * is untouched.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/entity/EntityRenderer;renderLabelIfPresent(Lnet/minecraft/entity/Entity;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V"))
    private void briratec$pauseAfterimage(class_1297 entity, float yaw, float tickDelta, class_4587 matrices,
                                          class_4597 vertexConsumers, int light, CallbackInfo ci) {
        Afterimage.pauseCapture(true);
    }

    /**
     * The AFTER shift places this right after the label call returns, so capture is back on for
     * the rest of the body.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/entity/EntityRenderer;renderLabelIfPresent(Lnet/minecraft/entity/Entity;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            shift = At.Shift.AFTER))
    private void briratec$resumeAfterimage(class_1297 entity, float yaw, float tickDelta, class_4587 matrices,
                                           class_4597 vertexConsumers, int light, CallbackInfo ci) {
        Afterimage.pauseCapture(false);
    }
}
