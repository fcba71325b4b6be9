/* Stand-in for Minecraft's ArmorStandEntity (an armour stand), written from the mod's calls. */
package net.minecraft;

public class class_1531 extends class_1309 {
    public static final class_1299<class_1531> TYPE = new class_1299<>("armor_stand", 0.5F, 1.975F);

    public class_1531(class_1937 world) {
        super(TYPE, world, 20.0F);
    }
}
