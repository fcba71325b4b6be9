/* Stand-in for Minecraft's SimpleOption (one option's value), written from the mod's calls. */
package net.minecraft;

public final class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }
}
