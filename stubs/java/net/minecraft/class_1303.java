/* Stand-in for Minecraft's ExperienceOrbEntity (an experience orb), written from the mod's calls. */
package net.minecraft;

public class class_1303 extends class_1297 {
    public static final class_1299<class_1303> TYPE = new class_1299<>("experience_orb", 0.5F, 0.5F);

    public class_1303(class_1937 world, double x, double y, double z) {
        super(TYPE, world);
        method_5808(x, y, z, 0.0F, 0.0F);
    }
}
