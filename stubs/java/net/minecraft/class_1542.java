/* Stand-in for Minecraft's ItemEntity (a dropped item), written from the mod's calls. */
package net.minecraft;

public class class_1542 extends class_1297 {
    public static final class_1299<class_1542> TYPE = new class_1299<>("item", 0.25F, 0.25F);

    public float field_7203;
    public class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(TYPE, world);
        this.stack = stack;
        this.field_7203 = (float) (Math.random() * Math.PI * 2.0);
        method_5808(x, y, z, 0.0F, 0.0F);
    }

    public class_1799 method_6983() {
        return stack;
    }
}
