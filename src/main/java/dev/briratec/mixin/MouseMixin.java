/*
 * Two separate hooks on mouse input. Button presses that meet the checks are passed to
 * ClickCounter with their button code. While FreeCamModule is active, the look change the game
 * would give the player goes to it instead.
 */
package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.briratec.hud.ClickCounter;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.FreeCamModule;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Counts mouse presses for the clicks per second and turns the free camera instead of the player. */
@Mixin(class_312.class)
public abstract class MouseMixin {

    /**
     * At HEAD, before the game handles the button. It never cancels, so the press is still
     * processed as usual.
     */
    @Inject(method = "onMouseButton", at = @At("HEAD"))
    private void briratec$countClick(long window, int button, int action, int mods, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Presses in the game's own window with no screen open.
        if (action == GLFW.GLFW_PRESS && window == client.method_22683().method_4490() && client.field_1755 == null) ClickCounter.onPress(button);
    }

    /**
     * Only the changeLookDirection call is replaced. While free cam is active, the player's look
     * direction stays put and the same deltas go to rotate.
     */
    @WrapOperation(method = "updateMouse", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/network/ClientPlayerEntity;changeLookDirection(DD)V"))
    private void briratec$freeCamLook(class_746 player, double cursorDeltaX, double cursorDeltaY, Operation<Void> original) {
        FreeCamModule freeCam = ModuleManager.get(FreeCamModule.class);
        // isActive is checked on every mouse update, so turning free cam off sends the next deltas
        // back to the player.
        if (freeCam.isActive()) freeCam.rotate(cursorDeltaX, cursorDeltaY);
        else original.call(player, cursorDeltaX, cursorDeltaY);
    }
}
