/* Stand-in for Minecraft's TextureManager (textures by identifier), written from the mod's calls. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;


public final class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** Registers the texture under the id; one already there is closed, as it is replaced. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public class_1044 texture(class_2960 id) {
        return textures.get(id);
    }
}
