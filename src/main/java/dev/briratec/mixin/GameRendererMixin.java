/*
 * Routes GameRenderer hooks to BriraTec modules, each looked up through ModuleManager at call
 * time. RenderTweaksModule can cancel the hurt tilt and the floating-item display. FreeCamModule
 * is advanced at the start of each world render and, while active, clears two camera-update flags
 * and cancels hand rendering. AspectRatioModule changes the projection aspect, the finished
 * projection matrix and the FOV, and draws bars before the HUD. Each render call also feeds
 * FrameStats and DiagnosticsModule, and every aspect-ratio hook returns early while field_4001 is
 * set.
 */
package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.DiagnosticsModule;
import dev.briratec.module.impl.unsafe.FreeCamModule;
import dev.briratec.module.impl.visuals.AspectRatioModule;
import dev.briratec.module.impl.visuals.RenderTweaksModule;
import dev.briratec.optimization.FrameStats;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * Read by the FOV hook for the option value passed to fovFactor, and by the pre-HUD hook for
     * the world check and draw context.
     */
    @Shadow @Final class_310 field_4015; // client
    /**
     * While true, the projection, matrix and FOV hooks all leave vanilla's values unchanged.
     */
    @Shadow private boolean field_4001;

    @Inject(method = "tiltViewWhenHurt", at = @At("HEAD"), cancellable = true)
    private void briratec$noHurtShake(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        RenderTweaksModule tweaks = ModuleManager.get(RenderTweaksModule.class);
        // hides is given the tweak's own setting, so each effect is switched independently;
        // cancelling at HEAD skips the whole tilt for this frame.
        if (tweaks.hides(tweaks.cameraShake)) ci.cancel();
    }

    /** Keeps the free-cam camera in sync just before the world is rendered this frame. */
    @Inject(method = "renderWorld", at = @At("HEAD"))
    private void briratec$moveFreeCam(float tickDelta, long limitTime, class_4587 matrices, CallbackInfo ci) {
        // Running at the head of renderWorld brings free-cam up to date before the Camera.update
        // call whose flags are changed below.
        ModuleManager.get(FreeCamModule.class).onFrame();
    }

    /** Free-cam turns off the third-person and front-view flags of the camera update. */
    @ModifyArg(method = "renderWorld", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/Camera;update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V"), index = 2)
    private boolean briratec$freeCamThirdPerson(boolean thirdPerson) {
        // Argument index 2 of Camera.update; the AND can only clear the flag, never set it: true
        // with free-cam active becomes false, and false stays false.
        return thirdPerson && !ModuleManager.get(FreeCamModule.class).isActive();
    }

    @ModifyArg(method = "renderWorld", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/Camera;update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V"), index = 3)
    private boolean briratec$freeCamFrontView(boolean frontView) {
        // Same rule for argument index 3.
        return frontView && !ModuleManager.get(FreeCamModule.class).isActive();
    }

    /** The hand is not rendered while free-camming. */
    @Inject(method = "renderHand", at = @At("HEAD"), cancellable = true)
    private void briratec$noHandInFreeCam(class_4587 matrices, class_4184 camera, float tickDelta, CallbackInfo ci) {
        // Cancelling at HEAD skips all hand drawing for the frame.
        if (ModuleManager.get(FreeCamModule.class).isActive()) ci.cancel();
    }

    /** Stretches / shrinks the projection aspect. */
    @ModifyArg(method = "getBasicProjectionMatrix", at = @At(value = "INVOKE",
            target = "Lorg/joml/Matrix4f;setPerspective(FFFF)Lorg/joml/Matrix4f;", remap = false), index = 1)
    private float briratec$aspectRatio(float aspect) {
        // Index 1 of setPerspective is the aspect; remap is off because the target is a JOML
        // method, and projectionAspect receives vanilla's value and returns its replacement.
        if (this.field_4001) return aspect;
        return ModuleManager.get(AspectRatioModule.class).projectionAspect(aspect);
    }

    /** Lets the aspect-ratio module adjust the finished projection matrix. */
    @Inject(method = "getBasicProjectionMatrix", at = @At("RETURN"))
    private void briratec$fitProjection(double fov, CallbackInfoReturnable<Matrix4f> cir) {
        if (this.field_4001) return;
        // No new value is set on cir, so the caller gets the same matrix object, with whatever
        // adjustProjection did to it.
        ModuleManager.get(AspectRatioModule.class).adjustProjection(cir.getReturnValue());
    }

    /** Scales the FOV by the aspect-ratio module's factor. */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void briratec$customFov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Double> cir) {
        // Only calls with changingFov set are scaled.
        if (!changingFov || this.field_4001) return;
        double factor = ModuleManager.get(AspectRatioModule.class).fovFactor(this.field_4015.field_1690.method_41808().method_41753());
        // A factor of exactly 1.0 leaves the result untouched; otherwise, e.g., 70 with factor 1.2
        // returns 84.
        if (factor != 1.0) cir.setReturnValue(cir.getReturnValueD() * factor);
    }

    /** Per-frame hook feeding the frame stats and the diagnostics module. */
    @Inject(method = "render", at = @At("HEAD"))
    private void briratec$frameStats(float tickDelta, long startTime, boolean tick, CallbackInfo ci) {
        // Runs at the head of every render call with no world check, so stats advance even on
        // menus.
        FrameStats.onFrame();
        ModuleManager.get(DiagnosticsModule.class).frame();
    }

    /** Letter-/pillarbox bars are drawn before the HUD. */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/DiffuseLighting;enableGuiDepthLighting()V", shift = At.Shift.AFTER))
    private void briratec$preHudOverlays(float tickDelta, long startTime, boolean tick, CallbackInfo ci) {
        // Without a loaded world, no context is built and no bars are drawn.
        if (this.field_4015.field_1687 == null) return;
        // The hook sits just after GUI depth lighting is enabled and before the HUD, so the bars
        // are drawn ahead of it on a fresh context.
        class_332 context = new class_332(this.field_4015, this.field_4015.method_22940().method_23000());
        ModuleManager.get(AspectRatioModule.class).renderBars(context);
        context.method_51452();
    }

    @Inject(method = "showFloatingItem", at = @At("HEAD"), cancellable = true)
    private void briratec$noTotemAnimation(class_1799 floatingItem, CallbackInfo ci) {
        RenderTweaksModule tweaks = ModuleManager.get(RenderTweaksModule.class);
        // Cancelling at HEAD drops the floating item entirely for that call.
        if (tweaks.hides(tweaks.totemAnimation)) ci.cancel();
    }
}
