/* Stand-in for Minecraft's Text (a chat text), written from the mod's calls. */
package net.minecraft;

import java.util.Arrays;


/** A text: a literal or a translation key with its arguments, styled, with appended siblings. */
public interface class_2561 {
    /** The text as shown: translations resolved through the language, siblings appended. */
    String getString();

    class_7417 method_10851();

    class_5250 method_27661();

    static class_5250 method_43470(String literal) {
        return new class_5250(new class_2585(literal));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, Arrays.copyOf(args, args.length)));
    }

    static class_5250 method_43473() {
        return new class_5250(new class_2585(""));
    }
}
