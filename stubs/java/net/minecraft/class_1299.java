/* Stand-in for Minecraft's EntityType (a kind of entity, with its size), written from the mod's calls. */
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player", 0.6F, 1.8F);

    private final String id;
    private final float width;
    private final float height;

    /** A kind of entity for the host to spawn. */
    public class_1299(String id, float width, float height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    String id() {
        return id;
    }

    float width() {
        return width;
    }

    float height() {
        return height;
    }
}
