package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.RenderTweaksModule;

import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hides the black wither hearts: while the tweak is on, the wither effect lookup
 * in the heart type selection reports the effect as absent.
 */
@Mixin(targets = "net.minecraft.client.gui.hud.InGameHud$HeartType")
public abstract class HeartTypeMixin {

    @WrapOperation(method = "fromPlayerState",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/player/PlayerEntity;hasStatusEffect(Lnet/minecraft/entity/effect/StatusEffect;)Z"))
    private static boolean briratec$noBlackHearts(class_1657 player, class_1291 effect, Operation<Boolean> original) {
        // Only this one effect is intercepted, and only while the tweak hides it. Every other
        // lookup goes to the wrapped call with the same arguments.
        if (effect == class_1294.field_5920) {
            RenderTweaksModule tweaks = ModuleManager.get(RenderTweaksModule.class);
            if (tweaks.hides(tweaks.blackHearts)) return false;
        }
        return original.call(player, effect);
    }
}
