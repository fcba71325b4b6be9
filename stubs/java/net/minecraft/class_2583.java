/* Stand-in for Minecraft's Style (a text's colour, font and emphasis), written from the mod's calls. */
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;


/** Immutable: each change returns a new style. */
public record class_2583(Integer color, boolean bold, class_2960 font, Set<class_124> formatting) {
    public static final class_2583 EMPTY = new class_2583(null, false, null, Set.of());

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, Boolean.TRUE.equals(bold), font, formatting);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, font, formatting);
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, bold, font, formatting);
    }

    class_2583 withFormatting(class_124 format) {
        Set<class_124> set = formatting.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formatting);
        set.add(format);
        return new class_2583(color, bold, font, set);
    }
}
