/*
 * Intercepts MinecraftClient calls. setScreen substitutes BriraTecMainMenu for the exact vanilla
 * title screen, and for a null screen when no world is loaded. Attack, item use, block breaking
 * and item pick are blocked while FreeCamModule is active. DynamicFpsModule may replace the frame
 * rate limit. In the outline check, PlayerEspModule can force an outline, and otherwise
 * RenderTweaksModule can suppress it for players.
 */
package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.DynamicFpsModule;
import dev.briratec.module.impl.unsafe.FreeCamModule;
import dev.briratec.module.impl.unsafe.PlayerEspModule;
import dev.briratec.module.impl.visuals.RenderTweaksModule;
import dev.briratec.ui.screen.BriraTecMainMenu;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private class_437 briratec$replaceTitleScreen(class_437 screen) {
        class_310 client = (class_310) (Object) this;
        // A null request with no world loaded becomes the custom menu; with a world loaded, null
        // passes through unchanged.
        if (screen == null) return client.field_1687 == null ? new BriraTecMainMenu() : null;
        if (screen.getClass() == class_442.class) return new BriraTecMainMenu(); // exact class only, not subclasses
        return screen;
    }

    @Inject(method = "doAttack", at = @At("HEAD"), cancellable = true)
    private void briratec$noAttackInFreeCam(CallbackInfoReturnable<Boolean> cir) {
        // Setting false at HEAD ends doAttack at once and hands false to its caller.
        if (ModuleManager.get(FreeCamModule.class).isActive()) cir.setReturnValue(false);
    }

    @Inject(method = "doItemUse", at = @At("HEAD"), cancellable = true)
    private void briratec$noItemUseInFreeCam(CallbackInfo ci) {
        if (ModuleManager.get(FreeCamModule.class).isActive()) ci.cancel();
    }

    @Inject(method = "handleBlockBreaking", at = @At("HEAD"), cancellable = true)
    private void briratec$noBreakingInFreeCam(boolean breaking, CallbackInfo ci) {
        if (ModuleManager.get(FreeCamModule.class).isActive()) ci.cancel();
    }

    @Inject(method = "doItemPick", at = @At("HEAD"), cancellable = true)
    private void briratec$noPickInFreeCam(CallbackInfo ci) {
        if (ModuleManager.get(FreeCamModule.class).isActive()) ci.cancel();
    }

    /** Lets DynamicFps override the frame rate limit. */
    @Inject(method = "getFramerateLimit", at = @At("RETURN"), cancellable = true)
    private void briratec$dynamicFps(CallbackInfoReturnable<Integer> cir) {
        int limit = ModuleManager.get(DynamicFpsModule.class).limit(cir.getReturnValueI());
        // The return value is replaced only when the module's limit differs, so an equal result
        // leaves vanilla's value in place.
        if (limit != cir.getReturnValueI()) cir.setReturnValue(limit);
    }

    @Inject(method = "hasOutline", at = @At("HEAD"), cancellable = true)
    private void briratec$noPlayerGlow(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Checked first and for any entity, so a forced outline applies even where the player-glow
        // tweak would hide it.
        if (ModuleManager.get(PlayerEspModule.class).glows(entity)) {
            cir.setReturnValue(true); // PlayerEsp outline wins over the RenderTweaks suppression
            return;
        }
        // Only players reach the suppression; other entities, and players when the tweak is off,
        // keep vanilla's result.
        if (entity instanceof class_1657) {
            RenderTweaksModule tweaks = ModuleManager.get(RenderTweaksModule.class);
            if (tweaks.hides(tweaks.playerGlow)) cir.setReturnValue(false);
        }
    }
}
