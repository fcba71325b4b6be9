/*
 * Caps how many class_1542 and class_1303 entities are drawn each frame by keeping only the ones
 * nearest the camera. prepareFrame must run before culls in a frame: it scans the world's
 * entities, splits them into the two kinds and stores the ids allowed for each. culls then only
 * looks those ids up. A null set means no cap applies: the module is inactive, no world is loaded,
 * or the count fits under the limit.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.NumberSetting;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_243;
import net.minecraft.class_310;

public final class EntityOptimizationModule extends OptimizationModule {
    public final NumberSetting maxItems = add(new NumberSetting("max_items", 150D, 20D, 1000D, 10D, ""));
    public final NumberSetting maxOrbs = add(new NumberSetting("max_orbs", 100D, 10D, 1000D, 10D, ""));
    public final BoolSetting simpleStacks = add(new BoolSetting("simple_stacks", true));

    private IntOpenHashSet allowedItems;
    private IntOpenHashSet allowedOrbs;

    public EntityOptimizationModule() {
        super("entity_optimization", false);
    }

    public void prepareFrame() {
        // Clearing both sets first means an inactive module or a missing world leaves culls
        // returning false, instead of reusing the last frame's ids.
        allowedItems = null;
        allowedOrbs = null;
        class_310 client = class_310.method_1551();
        if (!active() || client.field_1687 == null) return;
        class_243 camera = client.field_1773.method_19418().method_19326();
        List<class_1297> items = new ArrayList<>();
        List<class_1297> orbs = new ArrayList<>();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof class_1542) items.add(entity);
            else if (entity instanceof class_1303) orbs.add(entity);
        }
        allowedItems = nearest(items, (int) Math.round(maxItems.get().doubleValue()), camera);
        allowedOrbs = nearest(orbs, (int) Math.round(maxOrbs.get().doubleValue()), camera);
    }

    /** Ids of the entities closest to the camera, or null when all of them fit under the limit. */
    private static IntOpenHashSet nearest(List<class_1297> entities, int limit, class_243 camera) {
        if (entities.size() <= limit) return null;
        // Sorting ascending by method_5707 to the camera puts the nearest first; with 200 items
        // and a limit of 150, the 150 nearest ids are kept and the 50 farthest are culled.
        entities.sort((a, b) -> Double.compare(a.method_5707(camera), b.method_5707(camera)));
        IntOpenHashSet allowed = new IntOpenHashSet(limit * 2);
        for (int i = 0; i < limit; i++) allowed.add(entities.get(i).method_5628());
        return allowed;
    }

    public boolean culls(class_1297 entity) {
        if (entity instanceof class_1542) return allowedItems != null && !allowedItems.contains(entity.method_5628());
        if (entity instanceof class_1303) return allowedOrbs != null && !allowedOrbs.contains(entity.method_5628());
        return false;
    }

    public boolean simplifiesStacks() {
        return active() && simpleStacks.isOn();
    }
}
