/* Stand-in for Minecraft's ClientWorld (the level as the client sees it), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


public class class_638 extends class_1937 {
    private final class_631 chunks = new class_631(this);

    public class_638() {
        super(true);
    }

    public class_631 method_2935() {
        return chunks;
    }

    public Iterable<class_1297> method_18112() {
        return List.copyOf(entities());
    }

    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities()) if (entity instanceof class_742 player) players.add(player);
        return players;
    }
}
