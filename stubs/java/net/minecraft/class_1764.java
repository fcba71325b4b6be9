/* Stand-in for Minecraft's CrossbowItem (a crossbow), written from the mod's calls. */
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764(String id) {
        super(id, 465, 72000);
    }

    /** Ticks to load the crossbow. */
    public static int method_7775(class_1799 stack) {
        return 25;
    }

    public static boolean method_7781(class_1799 stack) {
        return stack.charged;
    }
}
