/* Stand-in for Minecraft's InputUtil (key codes and key state), written from the mod's calls. */
package net.minecraft;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


/** Key state as the host reports it, and the names of key codes (GLFW codes). */
public final class class_3675 {
    private static final Set<Integer> PRESSED = new HashSet<>();
    private static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(32, "space"), Map.entry(256, "escape"),
            Map.entry(257, "enter"), Map.entry(258, "tab"), Map.entry(259, "backspace"), Map.entry(260, "insert"),
            Map.entry(261, "delete"), Map.entry(262, "right"), Map.entry(263, "left"), Map.entry(264, "down"),
            Map.entry(265, "up"), Map.entry(340, "left.shift"), Map.entry(341, "left.control"), Map.entry(342, "left.alt"),
            Map.entry(344, "right.shift"), Map.entry(345, "right.control"));

    private class_3675() {
    }

    public static boolean method_15987(long window, int key) {
        return PRESSED.contains(key);
    }

    /** Host: a key went down or up. */
    public static void setPressed(int key, boolean down) {
        if (down) PRESSED.add(key);
        else PRESSED.remove(key);
    }

    static class_306 key(int code) {
        String name;
        if (code >= 290 && code <= 301) name = "f" + (code - 289);
        else if ((code >= 48 && code <= 57) || (code >= 65 && code <= 90)) name = String.valueOf((char) code).toLowerCase(Locale.ROOT);
        else name = NAMES.getOrDefault(code, code < 0 ? "unknown" : Integer.toString(code));
        return new class_306("key.keyboard." + name);
    }

    public enum class_307 {
        field_1668;

        public class_306 method_1447(int code) {
            return key(code);
        }
    }

    /** A key, named by its translation key; a letter or digit shows as itself, upper case. */
    public record class_306(String translationKey) {
        public class_2561 method_27445() {
            String name = translationKey.substring("key.keyboard.".length());
            if (name.length() == 1) return class_2561.method_43470(name.toUpperCase(Locale.ROOT));
            return class_2561.method_43471(translationKey);
        }
    }
}
