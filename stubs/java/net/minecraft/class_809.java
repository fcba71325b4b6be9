/* Stand-in for Minecraft's ModelTransformation (a model's transform in each display context), written from the mod's calls. */
package net.minecraft;

public final class class_809 {
    public final class_804 field_4303;

    public class_809(class_804 ground) {
        this.field_4303 = ground;
    }
}
