/* Stand-in for Minecraft's ResourceManager (the assets on the class path), written from the mod's calls. */
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;


public final class class_3300 {
    /** The resource at {@code assets/<namespace>/<path>}. */
    public InputStream open(class_2960 id) throws IOException {
        String[] parts = id.toString().split(":", 2);
        InputStream in = class_3300.class.getResourceAsStream("/assets/" + parts[0] + "/" + parts[1]);
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }
}
