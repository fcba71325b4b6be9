/* Stand-in for Minecraft's PlayerInventory (a player's items), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


public final class class_1661 {
    public int field_7545;
    /** Boots, leggings, chestplate, helmet. */
    public final List<class_1799> field_7548 = new ArrayList<>(List.of(class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037));
}
