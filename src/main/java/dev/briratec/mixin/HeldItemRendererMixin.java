package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.HandPositionModule;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Moves and scales each first-person hand and its held item by the hand-position transform. */
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    /**
     * Right after the hand's own matrix push, so the transform works in the view matrix, before
     * the equip and swing offsets, and is popped with the hand.
     */
    @Inject(method = "renderFirstPersonItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/util/math/MatrixStack;push()V", ordinal = 0, shift = At.Shift.AFTER))
    private void briratec$handPosition(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
                                      class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers,
                                      int light, CallbackInfo ci) {
        HandPositionModule module = ModuleManager.get(HandPositionModule.class);
        if (!module.isEnabled()) return;
        // The main hand is on the player's main arm, the off hand on the other.
        class_1306 arm = hand == class_1268.field_5808 ? player.method_6068() : player.method_6068().method_5928();
        module.current(arm).apply(matrices, arm == class_1306.field_6183 ? 1f : -1f);
    }
}
