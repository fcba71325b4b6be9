/* Stand-in for Minecraft's VoxelShape (a block's shape, as boxes), written from the mod's calls. */
package net.minecraft;

import java.util.List;


/** A shape made of boxes in block-local coordinates. */
public final class class_265 {
    private final List<class_238> boxes;

    public class_265(class_238... boxes) {
        this.boxes = List.of(boxes);
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public List<class_238> method_1090() {
        return boxes;
    }

    /** The box around all boxes; throws for an empty shape, as the game does. */
    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new class_238(min(0), min(1), min(2), max(0), max(1), max(2));
    }

    /** Lowest coordinate along the axis (the only axis the mod names is y). */
    public double method_1091(class_2350.class_2351 axis) {
        return min(1);
    }

    public double method_1105(class_2350.class_2351 axis) {
        return max(1);
    }

    private double min(int index) {
        double min = Double.POSITIVE_INFINITY;
        for (class_238 box : boxes) min = Math.min(min, index == 0 ? box.field_1323 : index == 1 ? box.field_1322 : box.field_1321);
        return min;
    }

    private double max(int index) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 box : boxes) max = Math.max(max, index == 0 ? box.field_1320 : index == 1 ? box.field_1325 : box.field_1324);
        return max;
    }

    /** The twelve edges of each box. */
    public void method_1104(class_259.class_260 consumer) {
        for (class_238 b : boxes) {
            double[] xs = {b.field_1323, b.field_1320}, ys = {b.field_1322, b.field_1325}, zs = {b.field_1321, b.field_1324};
            for (double y : ys) for (double z : zs) consumer.consume(b.field_1323, y, z, b.field_1320, y, z);
            for (double x : xs) for (double z : zs) consumer.consume(x, b.field_1322, z, x, b.field_1325, z);
            for (double x : xs) for (double y : ys) consumer.consume(x, y, b.field_1321, x, y, b.field_1324);
        }
    }
}
