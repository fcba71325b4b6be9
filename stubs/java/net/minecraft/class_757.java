/* Stand-in for Minecraft's GameRenderer (renders the world and the HUD), written from the mod's calls. */
package net.minecraft;

public class class_757 {
    final class_310 field_4015;
    private boolean field_4001;
    private final class_4184 camera = new class_4184();

    class_757(class_310 client) {
        this.field_4015 = client;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public static class_5944 method_34535() {
        return null;
    }

    public static class_5944 method_34540() {
        return null;
    }

    public static class_5944 method_34542() {
        return null;
    }

    public static class_5944 method_34543() {
        return null;
    }
}
