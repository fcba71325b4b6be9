/* Stand-in for Minecraft's ProjectileUtil (entity ray tests), written from the mod's calls. */
package net.minecraft;

import java.util.function.Predicate;


public final class class_1675 {
    private class_1675() {
    }

    /** The nearest entity in the area whose box the segment meets, within the squared distance, or null. */
    public static class_3966 method_18075(class_1297 source, class_243 start, class_243 end, class_238 area,
                                          Predicate<class_1297> predicate, double maxDistanceSq) {
        class_3966 nearest = null;
        double best = maxDistanceSq;
        for (class_1297 entity : source.method_37908().entities()) {
            if (entity == source || !predicate.test(entity) || !entity.method_5829().intersects(area)) continue;
            var hit = entity.method_5829().method_992(start, end);
            if (hit.isEmpty()) continue;
            double distance = start.method_1025(hit.get());
            if (distance < best) {
                best = distance;
                nearest = new class_3966(entity, hit.get());
            }
        }
        return nearest;
    }
}
