/* Stand-in for Minecraft's Box (an axis-aligned box), written from the mod's calls. */
package net.minecraft;

import java.util.Optional;


public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    /** Corners in any order. */
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    public class_238 method_1014(double amount) {
        return new class_238(field_1323 - amount, field_1322 - amount, field_1321 - amount, field_1320 + amount, field_1325 + amount, field_1324 + amount);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** Grown in the direction of the vector. */
    public class_238 method_18804(class_243 by) {
        return new class_238(
                by.field_1352 < 0 ? field_1323 + by.field_1352 : field_1323, by.field_1351 < 0 ? field_1322 + by.field_1351 : field_1322,
                by.field_1350 < 0 ? field_1321 + by.field_1350 : field_1321, by.field_1352 > 0 ? field_1320 + by.field_1352 : field_1320,
                by.field_1351 > 0 ? field_1325 + by.field_1351 : field_1325, by.field_1350 > 0 ? field_1324 + by.field_1350 : field_1324);
    }

    /** Where the segment from {@code from} to {@code to} first enters the box (slab test). */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] min = {field_1323, field_1322, field_1321};
        double[] max = {field_1320, field_1325, field_1324};
        double[] start = {from.field_1352, from.field_1351, from.field_1350};
        double[] delta = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
        // Starting at 0, a segment that begins inside the box returns its start point in this
        // stub; the game counts only faces crossed after the start and gives empty then.
        double enter = 0.0, exit = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return Optional.empty();
        }
        return Optional.of(from.method_1019(new class_243(delta[0], delta[1], delta[2]).method_1021(enter)));
    }

    /**
     * This stub includes both ends, while the game's point test excludes the maximum faces.
     */
    boolean contains(class_243 point) {
        return point.field_1352 >= field_1323 && point.field_1352 <= field_1320 && point.field_1351 >= field_1322
                && point.field_1351 <= field_1325 && point.field_1350 >= field_1321 && point.field_1350 <= field_1324;
    }

    boolean intersects(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323 && field_1322 < other.field_1325
                && field_1325 > other.field_1322 && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    @Override
    public String toString() {
        return "box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> " + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
