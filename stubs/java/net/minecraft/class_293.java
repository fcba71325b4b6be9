/* Stand-in for Minecraft's VertexFormat (what each vertex holds), written from the mod's calls. */
package net.minecraft;

public final class class_293 {
    private final String name;

    class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27377, field_27379, field_27382
    }
}
