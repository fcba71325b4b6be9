/* Stand-in for Minecraft's ServerPlayerEntity (a player on the server), written from the mod's calls. */
package net.minecraft;

import com.mojang.authlib.GameProfile;


public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(class_3218 world, GameProfile profile) {
        super(world, profile);
    }
}
