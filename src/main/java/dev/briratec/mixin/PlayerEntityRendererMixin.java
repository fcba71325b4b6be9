package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.NicknameModule;
import dev.briratec.render.NametagRenderer;

import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A player's name label becomes a nametag plate while the nickname module is enabled. */
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {

    /**
     * The label is queued for the HUD-phase plate in place of the vanilla label, which is then
     * skipped.
     */
    @Inject(method = "renderLabelIfPresent(Lnet/minecraft/client/network/AbstractClientPlayerEntity;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), cancellable = true)
    private void briratec$nametagPlate(class_742 player, class_2561 name, class_4587 matrices, class_4597 vertexConsumers,
                                       int light, CallbackInfo ci) {
        if (!ModuleManager.get(NicknameModule.class).isEnabled()) return;
        NametagRenderer.collect(player, name);
        ci.cancel();
    }
}
