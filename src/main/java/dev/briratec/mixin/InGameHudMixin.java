package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.briratec.crosshair.CrosshairData;
import dev.briratec.crosshair.CrosshairRenderer;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.CrosshairModule;
import dev.briratec.render.anim.HotbarAnimation;
import dev.briratec.render.anim.TabAnimation;

import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * HUD hooks: the custom crosshair in place of the game's, the hotbar slide and the tab-list
 * animation.
 */
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    /**
     * The first texture renderCrosshair draws is the crosshair itself; while a custom crosshair is
     * rendered it is drawn there instead, and a null crosshair leaves the game's own.
     */
    @WrapOperation(method = "renderCrosshair", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawTexture(Lnet/minecraft/util/Identifier;IIIIII)V", ordinal = 0))
    private void briratec$customCrosshair(class_332 context, class_2960 texture, int x, int y, int u, int v, int width, int height,
                                         Operation<Void> original) {
        CrosshairData data = ModuleManager.get(CrosshairModule.class).rendered();
        if (data == null) original.call(context, texture, x, y, u, v, width, height);
        else CrosshairRenderer.renderInGame(context, data);
    }

    /** The attack indicator textures, drawn after the option is read, stay with a custom crosshair only while the switch is on. */
    @WrapWithCondition(method = "renderCrosshair", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawTexture(Lnet/minecraft/util/Identifier;IIIIII)V"),
            slice = @Slice(from = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/option/GameOptions;getAttackIndicator()Lnet/minecraft/client/option/SimpleOption;")))
    private boolean briratec$attackIndicator(class_332 context, class_2960 texture, int x, int y, int u, int v, int width, int height) {
        CrosshairModule module = ModuleManager.get(CrosshairModule.class);
        return module.rendered() == null || module.attackIndicator.isOn();
    }

    /** The hotbar is drawn moved by the animation's offset. */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/hud/InGameHud;renderHotbar(FLnet/minecraft/client/gui/DrawContext;)V"))
    private void briratec$animateHotbar(class_329 hud, float tickDelta, class_332 context, Operation<Void> original) {
        HotbarAnimation.wrap(context, () -> original.call(hud, tickDelta, context));
    }

    /** The second texture of renderHotbar is the selected-slot highlight; its x slides with the animation. */
    @ModifyArg(method = "renderHotbar", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawTexture(Lnet/minecraft/util/Identifier;IIIIII)V", ordinal = 1), index = 1)
    private int briratec$slideSelector(int x) {
        return x + Math.round(HotbarAnimation.selectorOffset());
    }

    /** The player list, while the game draws it, is drawn through the tab animation. */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/hud/PlayerListHud;render(Lnet/minecraft/client/gui/DrawContext;ILnet/minecraft/scoreboard/Scoreboard;Lnet/minecraft/scoreboard/ScoreboardObjective;)V"))
    private void briratec$animateTab(class_355 playerList, class_332 context, int width, class_269 scoreboard, class_266 objective,
                                     Operation<Void> original) {
        TabAnimation.renderShown(context, () -> original.call(playerList, context, width, scoreboard, objective));
    }
}
