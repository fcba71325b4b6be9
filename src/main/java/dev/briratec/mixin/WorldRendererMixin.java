package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.JokeModeModule;
import dev.briratec.module.impl.unsafe.PlayerEspModule;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** The ESP glow's outline colour and the joke-mode sun. */
@Mixin(class_761.class)
public abstract class WorldRendererMixin {

    /** An entity the ESP makes glow is outlined in the ESP's colour instead of its team colour. */
    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/Entity;getTeamColorValue()I"))
    private int briratec$espGlowColor(class_1297 entity, Operation<Integer> original) {
        PlayerEspModule esp = ModuleManager.get(PlayerEspModule.class);
        return esp.glows(entity) ? esp.glowColor(entity) : original.call(entity);
    }

    /** Ordinal 0 binds the sun's texture; the moon's comes after it. */
    @ModifyArg(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/util/Identifier;)V", ordinal = 0),
            index = 1)
    private class_2960 briratec$jokeSun(class_2960 texture) {
        return ModuleManager.get(JokeModeModule.class).isEnabled() ? JokeModeModule.SUN : texture;
    }
}
