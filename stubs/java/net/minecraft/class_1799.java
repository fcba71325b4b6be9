/* Stand-in for Minecraft's ItemStack (a stack of items), written from the mod's calls. */
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    private int damage;

    // Host state: a loaded crossbow.
    public boolean charged;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.charged = charged;
        return copy;
    }

    public boolean method_7963() {
        return item.maxDamage() > 0;
    }

    public int method_7936() {
        return item.maxDamage();
    }

    public int method_7919() {
        return damage;
    }

    public void method_7974(int damage) {
        this.damage = Math.max(0, damage);
    }

    public int method_7935() {
        return item.maxUseTime();
    }

    /** Green at full durability to red when broken. */
    public int method_31580() {
        float left = item.maxDamage() <= 0 ? 1.0F : Math.max(0.0F, (item.maxDamage() - damage) / (float) item.maxDamage());
        return java.awt.Color.HSBtoRGB(left / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    /**
     * Only the translation key is built here, whereas Minecraft gives a custom name first when the
     * stack has one.
     */
    public class_2561 method_7964() {
        String id = item.toString();
        return class_2561.method_43471("item." + id.replace(':', '.'));
    }

    /**
     * Count, damage and the charged flag stand in for Minecraft's full NBT comparison.
     */
    public static boolean method_7984(class_1799 first, class_1799 second) {
        return method_31577(first, second) && first.count == second.count;
    }

    public static boolean method_31577(class_1799 first, class_1799 second) {
        return first.item == second.item && first.damage == second.damage && first.charged == second.charged;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
