/* Stand-in for Minecraft's RenderLayer (how a batch of vertices is drawn), written from the mod's calls. */
package net.minecraft;

public class class_1921 {
    private static final class_1921[] GLINTS = new class_1921[7];

    private final String name;
    private final class_293.class_5596 mode;

    public class_1921(String name, class_293.class_5596 mode) {
        this.name = name;
        this.mode = mode;
    }

    public class_293.class_5596 method_23033() {
        return mode;
    }

    private static class_1921 glint(int index) {
        synchronized (GLINTS) {
            // Each layer in this stub is only a name and a draw mode, made on first use; the
            // game's glint layers also carry shader, texture and blend state.
            if (GLINTS[index] == null) GLINTS[index] = new class_1921("glint_" + index, class_293.class_5596.field_27382);
            return GLINTS[index];
        }
    }

    public static class_1921 method_27948() {
        return glint(0);
    }

    public static class_1921 method_27949() {
        return glint(1);
    }

    public static class_1921 method_30676() {
        return glint(2);
    }

    public static class_1921 method_23590() {
        return glint(3);
    }

    public static class_1921 method_29706() {
        return glint(4);
    }

    public static class_1921 method_23591() {
        return glint(5);
    }

    public static class_1921 method_29707() {
        return glint(6);
    }

    @Override
    public String toString() {
        return name;
    }
}
