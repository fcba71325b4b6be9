/* Stand-in for Minecraft's InGameHud (the in-game HUD), written from the mod's calls. */
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();
    private final class_355 playerList = new class_355();

    public class_338 method_1743() {
        return chat;
    }

    public class_355 method_1750() {
        return playerList;
    }
}
