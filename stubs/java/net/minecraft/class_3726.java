/* Stand-in for Minecraft's ShapeContext (who a shape is asked for), written from the mod's calls. */
package net.minecraft;

public final class class_3726 {
    private class_3726() {
    }

    public static class_3726 method_16195(class_1297 entity) {
        return new class_3726();
    }
}
