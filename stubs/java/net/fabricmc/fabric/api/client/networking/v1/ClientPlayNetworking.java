/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** The client's channels, joined to the server of the world the local player is connected to. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Whether the client has a receiver for the channel. */
    public static boolean accepts(class_2960 channel) {
        return RECEIVERS.containsKey(channel);
    }

    /** Hands a payload from the server to the client's receiver, as the connection does. */
    public static void receive(class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        class_310 client = class_310.method_1551();
        if (handler != null) handler.receive(client, client.method_1562(), buf, new PacketSender() { });
    }

    /** True while connected to a server that has a receiver for the channel. */
    public static boolean canSend(class_2960 channel) {
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.serverPlayer() != null && ServerPlayNetworking.accepts(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null || handler.serverPlayer() == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayNetworking.receive(handler.serverPlayer(), channel, buf);
    }
}
