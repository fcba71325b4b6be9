package dev.briratec.mixin;

import dev.briratec.hud.impl.NotificationHud;
import dev.briratec.module.ModuleManager;

import net.minecraft.class_1542;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports the items the local player picks up to the notifications element. */
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {

    /**
     * After the packet is moved to the client thread, and before the picked-up amount is taken off
     * the item entity's stack.
     */
    @Inject(method = "onItemPickupAnimation", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/NetworkThreadUtils;forceMainThread(Lnet/minecraft/network/packet/Packet;Lnet/minecraft/network/listener/PacketListener;Lnet/minecraft/util/thread/ThreadExecutor;)V",
            shift = At.Shift.AFTER))
    private void briratec$pickupNotification(class_2775 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null || packet.method_11912() != client.field_1724.method_5628()) return;
        if (client.field_1687.method_8469(packet.method_11915()) instanceof class_1542 item) {
            ModuleManager.get(NotificationHud.class).onPickup(item.method_6983(), packet.method_11913());
        }
    }
}
