/* Stand-in for Minecraft's ServerPlayNetworkHandler (the server's connection to a player), written from the mod's calls. */
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    private final Connection connection;

    /** The client at the other end of a connection. */
    public interface Connection {
        boolean canReceive(class_2960 channel);

        void deliver(class_2960 channel, class_2540 buf);
    }

    public class_3244(class_3222 player, Connection connection) {
        this.field_14140 = player;
        this.connection = connection;
    }

    public Connection connection() {
        return connection;
    }
}
