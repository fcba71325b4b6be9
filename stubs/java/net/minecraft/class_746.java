/* Stand-in for Minecraft's ClientPlayerEntity (the local player), written from the mod's calls. */
package net.minecraft;

import com.mojang.authlib.GameProfile;


public class class_746 extends class_742 {
    public class_744 field_3913 = new class_744();

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }
}
