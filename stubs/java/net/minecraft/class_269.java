/* Stand-in for Minecraft's Scoreboard (objectives shown in the player list and sidebar), written from the mod's calls. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;


public final class class_269 {
    // Host state: the objective shown in each display slot.
    public final Map<Integer, class_266> slots = new HashMap<>();

    public class_266 method_1189(int slot) {
        return slots.get(slot);
    }
}
