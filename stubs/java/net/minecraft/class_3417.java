/* Stand-in for Minecraft's SoundEvents (the sounds the mod names), written from the mod's calls. */
package net.minecraft;

public final class class_3417 {
    public static final class_6880<class_3414> field_14622 = sound("block.note_block.pling");
    public static final class_6880<class_3414> field_15015 = sound("ui.button.click");

    private class_3417() {
    }

    private static class_6880<class_3414> sound(String path) {
        class_3414 sound = class_3414.method_47908(new class_2960("minecraft", path));
        return () -> sound;
    }
}
