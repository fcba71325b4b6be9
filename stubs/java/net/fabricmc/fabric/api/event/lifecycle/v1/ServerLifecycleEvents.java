/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only SERVER_STOPPED is declared here; Fabric also offers SERVER_STARTING, SERVER_STARTED and
 * SERVER_STOPPING.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(listeners -> server -> {
        for (ServerStopped listener : listeners) listener.onServerStopped(server);
    });

    private ServerLifecycleEvents() {
    }

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
