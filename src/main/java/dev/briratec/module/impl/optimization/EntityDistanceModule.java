/*
 * Decides per entity whether it lies beyond a distance limit picked by its type, so callers can
 * skip it. culls first requires active() and exempts the client's own entities. It then picks one
 * of the five settings by instanceof and compares method_5649 against that limit squared. Entities
 * matching none of the checked types are never culled.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.NumberSetting;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1530;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_310;

public final class EntityDistanceModule extends OptimizationModule {
    public final NumberSetting players = add(new NumberSetting("players", 128D, 16D, 256D, 8D, ""));
    public final NumberSetting hostile = add(new NumberSetting("hostile", 64D, 8D, 256D, 8D, ""));
    public final NumberSetting passive = add(new NumberSetting("passive", 48D, 8D, 256D, 8D, ""));
    public final NumberSetting items = add(new NumberSetting("items", 32D, 8D, 128D, 4D, ""));
    public final NumberSetting decorations = add(new NumberSetting("decorations", 48D, 8D, 128D, 4D, ""));

    public EntityDistanceModule() {
        super("entity_distance", false);
    }

    public boolean culls(class_1297 entity, double cameraX, double cameraY, double cameraZ) {
        if (!active()) return false;
        class_310 client = class_310.method_1551();
        // Never cull the camera entity, the local player, or what the player is riding.
        if (entity == client.method_1560()
                || entity == client.field_1724
                || client.field_1724 != null
                && (entity.method_5626(client.field_1724)
                || client.field_1724.method_5854() == entity)) return false;
        // The instanceof chain is ordered, so an entity matching several types takes the first
        // limit: class_1657 wins over all the others, and class_1569 and the item and decoration
        // types are tried before class_1309.
        double limit;
        if (entity instanceof class_1657) limit = players.get().doubleValue();
        else if (entity instanceof class_1569) limit = hostile.get().doubleValue();
        else if (entity instanceof class_1542 || entity instanceof class_1303) limit = items.get().doubleValue();
        else if (entity instanceof class_1530 || entity instanceof class_1531) limit = decorations.get().doubleValue();
        else if (entity instanceof class_1309) limit = passive.get().doubleValue();
        else return false;
        // Squaring the limit lets the result of method_5649 be compared directly; with hostile at
        // 64 the threshold is 4096.
        return entity.method_5649(cameraX, cameraY, cameraZ) > limit * limit;
    }
}
