/*
 * Passes the position of each block update the client world handles to XRayScanner, before the
 * world applies the update.
 */
package dev.briratec.mixin;

import dev.briratec.render.XRayScanner;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Block changes the client world receives reach the X-ray scanner. */
@Mixin(class_638.class)
public abstract class ClientWorldMixin {

    /**
     * At HEAD, so the scanner is told before the new state is stored; the state and flags are not
     * passed on.
     */
    @Inject(method = "handleBlockUpdate", at = @At("HEAD"))
    private void briratec$xrayBlockChanged(class_2338 pos, class_2680 state, int flags, CallbackInfo ci) {
        XRayScanner.onBlockChanged(pos);
    }
}
