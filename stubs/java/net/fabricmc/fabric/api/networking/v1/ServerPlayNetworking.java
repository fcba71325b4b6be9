/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * The server's channels. A payload a client sends on a channel reaches the receiver registered
 * here; a payload sent to a player reaches that player's connection.
 */
public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** The channels the server has receivers for, as it announces them to a joining client. */
    public static java.util.List<class_2960> channels() {
        return java.util.List.copyOf(RECEIVERS.keySet());
    }

    /** Whether the server has a receiver for the channel. */
    public static boolean accepts(class_2960 channel) {
        return RECEIVERS.containsKey(channel);
    }

    /** Hands a payload from the player's client to the server's receiver, as the connection does. */
    public static void receive(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) handler.receive(player.method_5682(), player, player.field_13987, buf, new PacketSender() { });
    }

    public static boolean canSend(class_3222 player, class_2960 channel) {
        return player.field_13987 != null && player.field_13987.connection().canReceive(channel);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.field_13987.connection().deliver(channel, buf);
    }
}
