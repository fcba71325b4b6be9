/* Stand-in for Minecraft's ClientPlayNetworkHandler (the client's connection to a server), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


public class class_634 {
    private final class_3222 serverPlayer;
    private final List<class_640> entries = new ArrayList<>();

    /** Joined to the local player's entity on the server (null: a server without it). */
    public class_634(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public class_640 method_2871(UUID uuid) {
        for (class_640 entry : entries) if (entry.method_2966().getId().equals(uuid)) return entry;
        return null;
    }

    /** The player list, as the server sent it. */
    public List<class_640> entries() {
        return entries;
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }
}
