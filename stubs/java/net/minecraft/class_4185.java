/* Stand-in for Minecraft's ButtonWidget (a button), written from the mod's calls. */
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    /**
     * Draws only the message, centred in white with a shadow; the game's button also draws its
     * textured background and greys the text when inactive.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        context.method_51439(font, method_25369(), method_46426() + (method_25368() - font.method_27525(method_25369())) / 2,
                method_46427() + (method_25364() - 8) / 2, 0xFFFFFFFF, true);
    }

    /**
     * Left empty, so nothing is narrated; the game's button adds its default narration here.
     */
    @Override
    protected void method_47399(class_6382 output) {
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
