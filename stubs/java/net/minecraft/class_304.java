/* Stand-in for Minecraft's KeyBinding (a bound key), written from the mod's calls. */
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int boundKey;

    // Host state: whether the bound key is held.
    public boolean pressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = code;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == boundKey;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1428() {
        return class_3675.key(boundKey).translationKey();
    }

    public class_2561 method_16007() {
        return class_3675.key(boundKey).method_27445();
    }

    public int boundKey() {
        return boundKey;
    }
}
