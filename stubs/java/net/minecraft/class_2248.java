/* Stand-in for Minecraft's Block (a kind of block), written from the mod's calls. */
package net.minecraft;

/** A block kind, registered under its id on creation; its default state is a full cube. */
public class class_2248 {
    private final class_1792 item;
    private final class_2680 state;

    /** A full-cube block that drops an item of the same id. */
    public class_2248(String id) {
        this(id, new class_265(new class_238(0, 0, 0, 1, 1, 1)), true);
    }

    public class_2248(String id, class_265 shape, boolean hasItem) {
        class_2960 key = class_2960.method_12829(id);
        this.item = hasItem ? new class_1792(key.toString(), 0, 0) : class_1802.field_8162;
        this.state = new class_2680(this, shape);
        class_7923.field_41175.register(key, this);
    }

    public class_1792 method_8389() {
        return item;
    }

    public class_5250 method_9518() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return class_2561.method_43471("block." + id.toString().replace(':', '.'));
    }

    /** The state this block is placed with. */
    public class_2680 state() {
        return state;
    }
}
