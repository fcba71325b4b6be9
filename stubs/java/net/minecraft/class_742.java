/* Stand-in for Minecraft's AbstractClientPlayerEntity (a player as the client sees it), written from the mod's calls. */
package net.minecraft;

import com.mojang.authlib.GameProfile;


public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public class_2960 method_3117() {
        return new class_2960("minecraft", "textures/entity/player/" + method_5667() + ".png");
    }
}
