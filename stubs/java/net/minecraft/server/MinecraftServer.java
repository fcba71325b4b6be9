/* Stand-in for Minecraft's MinecraftServer (the integrated or dedicated server), written from the mod's calls. */
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

/** A server in this process: its one world and the players the host connects. Tasks run at once. */
public class MinecraftServer {
    private final class_3324 players = new class_3324();
    private final class_3218 world = new class_3218(this);

    public class_3324 method_3760() {
        return players;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public class_3218 world() {
        return world;
    }

    /** A player joins, reached through the connection. */
    public void connect(class_3222 player, class_3244.Connection connection) {
        player.field_13987 = new class_3244(player, connection);
        world.addEntity(player);
        players.method_14571().add(player);
    }

    /** A player leaves. */
    public void disconnect(class_3222 player) {
        players.method_14571().remove(player);
        world.removeEntity(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
    }

    public void stop() {
        for (class_3222 player : java.util.List.copyOf(players.method_14571())) disconnect(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
