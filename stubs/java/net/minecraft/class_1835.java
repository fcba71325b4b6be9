/* Stand-in for Minecraft's TridentItem (a trident), written from the mod's calls. */
package net.minecraft;

public class class_1835 extends class_1792 {
    public class_1835(String id) {
        super(id, 250, 72000);
    }
}
