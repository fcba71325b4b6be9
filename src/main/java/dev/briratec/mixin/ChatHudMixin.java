/*
 * Reports chat HUD events to ChatAnimation. Around each scroll call it records field_2066 and
 * forwards any nonzero change. It brackets each render call with begin and end on the same draw
 * context, after passing the three shadowed getter values as bounds. It also signals each newly
 * inserted line. ChatAnimation therefore sees setBounds before begin, and begin before end, within
 * every render.
 */
package dev.briratec.mixin;

import dev.briratec.render.anim.ChatAnimation;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks scrolling, rendering and new-line arrival of the vanilla chat HUD for the animation. */
@Mixin(class_338.class)
public abstract class ChatHudMixin {

    @Shadow private int field_2066; // scrolledLines
    @Shadow public abstract int method_1813();
    @Shadow public abstract int method_1811();
    @Shadow public abstract double method_1814();

    /**
     * Holds field_2066 as read at the head of the current scroll call, so the return hook can
     * subtract it; it is meaningful only between those two hooks.
     */
    @Unique private int briratec$scrollBefore;

    @Inject(method = "scroll", at = @At("HEAD"))
    private void briratec$beforeScroll(int scroll, CallbackInfo ci) { this.briratec$scrollBefore = this.field_2066; }

    @Inject(method = "scroll", at = @At("RETURN"))
    private void briratec$afterScroll(int scroll, CallbackInfo ci) {
        // The change is measured on the field rather than taken from the scroll argument; e.g. 5
        // before and 8 after reports 3, and an unchanged field reports nothing.
        int delta = this.field_2066 - this.briratec$scrollBefore;
        if (delta != 0) ChatAnimation.onScrolled(delta);
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void briratec$beginChatAnimation(class_332 context, int currentTick, int mouseX, int mouseY, CallbackInfo ci) {
        // Bounds are set before begin so the animation uses this frame's values; the double getter
        // is narrowed to float.
        ChatAnimation.setBounds(this.method_1813(), this.method_1811(), (float) this.method_1814());
        ChatAnimation.begin(context);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void briratec$endChatAnimation(class_332 context, int currentTick, int mouseX, int mouseY, CallbackInfo ci) {
        ChatAnimation.end(context);
    }

    /** A brand-new line was appended (not a refresh). */
    @Inject(method = "addMessage(Lnet/minecraft/text/Text;Lnet/minecraft/network/message/MessageSignatureData;ILnet/minecraft/client/gui/hud/MessageIndicator;Z)V",
            at = @At(value = "INVOKE", target = "Ljava/util/List;add(ILjava/lang/Object;)V", ordinal = 0))
    private void briratec$lineAdded(class_2561 message, class_7469 signature, int ticks, class_7591 indicator, boolean refresh, CallbackInfo ci) {
        // This fires at the first List.add(int, Object) inside addMessage; refresh calls skip it
        // so re-added lines do not count as new.
        if (!refresh) ChatAnimation.onLineAdded();
    }
}
