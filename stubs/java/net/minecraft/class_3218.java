/* Stand-in for Minecraft's ServerWorld (the level on the server), written from the mod's calls. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;


public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    MinecraftServer server() {
        return server;
    }
}
