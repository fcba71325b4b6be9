/* Stand-in for Minecraft's BowItem (a bow), written from the mod's calls. */
package net.minecraft;

public class class_1753 extends class_1792 {
    public class_1753(String id) {
        super(id, 384, 72000);
    }
}
