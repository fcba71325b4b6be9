/*
 * Server half of the mod's packet channels, mirroring the client helper. onServer registers a
 * global receiver that passes the sending player and payload to a ServerReader and queues any
 * returned task on the server thread. send fills a new buffer through the caller's writer and
 * sends it to one player, and canSend checks that player's channel first.
 */
package dev.briratec.compat;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Server-side entry points for briratec's network channels.
 */
public final class Net {
    /**
     * The player argument identifies who sent the payload; buffer reads belong in read, not in the
     * returned task.
     */
    public interface ServerReader {
        /** Read the payload, and return an optional task to run on the server thread. */
        Runnable read(class_3222 player, class_2540 buf);
    }

    private Net() {
    }

    /** Nothing needs registering up front. */
    public static void registerChannels(class_2960... channels) {
    }

    /**
     * Registering a second reader for the same channel is left to Fabric's rules for global
     * receivers.
     */
    public static void onServer(class_2960 channel, ServerReader reader) {
        ServerPlayNetworking.registerGlobalReceiver(channel, (server, player, handler, buf, sender) -> {
            Runnable task;
            try {
                task = reader.read(player, buf);
            } catch (RuntimeException e) {
                // A reader exception drops this one payload silently; the receiver stays
                // registered for later packets.
                return;
            }
            // The task goes through server.execute, so it runs on the server thread.
            if (task != null) server.execute(task);
        });
    }

    public static boolean canSend(class_3222 player, class_2960 channel) {
        return ServerPlayNetworking.canSend(player, channel);
    }

    /**
     * Each call allocates its own buffer, so writers never see data from an earlier send.
     */
    public static void send(class_3222 player, class_2960 channel, Consumer<class_2540> writer) {
        class_2540 buf = PacketByteBufs.create();
        writer.accept(buf);
        ServerPlayNetworking.send(player, channel, buf);
    }
}
