/* Stand-in for Minecraft's GameOptions (the client's options), written from the mod's calls. */
package net.minecraft;

public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");
    public final class_304 field_1913 = new class_304("key.left", 65, "key.categories.movement");
    public final class_304 field_1881 = new class_304("key.back", 83, "key.categories.movement");
    public final class_304 field_1849 = new class_304("key.right", 68, "key.categories.movement");
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
    public final class_304 field_1867 = new class_304("key.sprint", 341, "key.categories.movement");
    /**
     * Only nine bindings here, whereas Minecraft's list holds every key binding of the game.
     */
    public final class_304[] field_1839 = {field_1894, field_1913, field_1881, field_1849, field_1903, field_1832, field_1867,
            new class_304("key.togglePerspective", 294, "key.categories.misc"), new class_304("key.chat", 84, "key.categories.multiplayer")};
    public boolean field_1842;
    public boolean field_21840;

    /**
     * Fixed defaults here; nothing is read from or written to an options file as in Minecraft.
     */
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> chatLineSpacing = new class_7172<>(0.0);
    private final class_7172<Double> chatScale = new class_7172<>(1.0);
    private class_5498 perspective = class_5498.field_26664;

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_7172<Double> method_42546() {
        return chatLineSpacing;
    }

    public class_7172<Double> method_42554() {
        return chatScale;
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
