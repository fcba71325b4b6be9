/*
 * Client half of the mod's custom packet channels. onClient registers a global receiver whose
 * ClientReader parses the payload and may return a task, and the client thread runs that task.
 * send gives the caller a fresh buffer to fill, then sends it. canSend reports whether the channel
 * is currently sendable.
 */
package dev.briratec.compat;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class ClientNet {
    /**
     * All reads from the buffer belong in read itself; the returned task runs later on the client
     * thread.
     */
    public interface ClientReader {
        /** Read the payload, and return an optional task to run on the client thread. */
        Runnable read(class_2540 buf);
    }

    private ClientNet() {
    }

    public static void onClient(class_2960 channel, ClientReader reader) {
        ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buf, sender) -> {
            Runnable task;
            try {
                task = reader.read(buf);
            } catch (RuntimeException e) {
                // A payload whose reader throws is dropped and schedules nothing.
                return;
            }
            // A null task means the reader needed no client-thread work.
            if (task != null) client.execute(task);
        });
    }

    public static boolean canSend(class_2960 channel) {
        return ClientPlayNetworking.canSend(channel);
    }

    public static void send(class_2960 channel, Consumer<class_2540> writer) {
        class_2540 buf = PacketByteBufs.create();
        writer.accept(buf);
        ClientPlayNetworking.send(channel, buf);
    }
}
