/* Stand-in for Minecraft's VertexFormats (the vertex formats the mod names), written from the mod's calls. */
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1576 = new class_293("position_color");
    public static final class_293 field_1575 = new class_293("position_texture_color");
    public static final class_293 field_1585 = new class_293("position_texture");
    public static final class_293 field_29337 = new class_293("lines");

    private class_290() {
    }
}
