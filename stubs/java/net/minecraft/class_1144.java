/* Stand-in for Minecraft's SoundManager (plays sounds), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


/** Nothing is heard: each sound played is kept so a caller can read it back. */
public final class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        played.add(sound);
    }

    public List<class_1113> played() {
        return played;
    }
}
