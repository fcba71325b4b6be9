/* Stand-in for Minecraft's ChunkSection (16x16x16 block states), written from the mod's calls. */
package net.minecraft;

import java.util.function.Predicate;


public final class class_2826 {
    static final class_2826 EMPTY = new class_2826();

    private final class_2680[] states = new class_2680[4096];

    class_2826() {
    }

    void set(int x, int y, int z, class_2680 state) {
        states[(y << 8) | (z << 4) | x] = state;
    }

    public class_2680 method_12254(int x, int y, int z) {
        class_2680 state = states[(y << 8) | (z << 4) | x];
        return state != null ? state : class_2246.field_10124.state();
    }

    /**
     * Cave air and void air count as blocks here, unlike the game, where any air leaves a section
     * empty.
     */
    public boolean method_38292() {
        return !method_19523(state -> state.method_26204() != class_2246.field_10124);
    }

    public boolean method_19523(Predicate<class_2680> predicate) {
        for (int i = 0; i < states.length; i++) {
            if (predicate.test(method_12254(i & 15, i >> 8, (i >> 4) & 15))) return true;
        }
        return false;
    }
}
