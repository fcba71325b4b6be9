/* Stand-in for Minecraft's PlayerEntity (a player), written from the mod's calls. */
package net.minecraft;

import com.mojang.authlib.GameProfile;


public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();

    // Host state, set by the example and the tests.
    public boolean spectator;
    public float attackCooldown = 1.0F;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world, 20.0F);
        this.profile = profile;
        this.uuid = profile.getId();
        this.name = class_2561.method_43470(profile.getName());
    }

    public GameProfile profile() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public float method_7261(float baseTime) {
        return attackCooldown;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }
}
