/* Stand-in for Minecraft's TextRenderer (the font), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


import org.joml.Matrix4f;
import org.joml.Vector4f;

/** A font with a fixed advance of 6 pixels a character. */
public class class_327 {
    public static final int ADVANCE = 6;

    /** A text drawn in the world, at its transformed position. */
    public record Drawn(String text, float x, float y, float z, int color) {
    }

    private final List<Drawn> drawnInWorld = new ArrayList<>();

    public int method_1727(String text) {
        return text.length() * ADVANCE;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public String method_27523(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / ADVANCE)));
    }

    /** Breaks the text into lines no wider than the width, at spaces where it can. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        int perLine = Math.max(1, width / ADVANCE);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            String last = line.toString();
            lines.add(() -> last);
        }
        return lines;
    }

    /** Draws into the world through the vertex consumers; kept so a caller can read it back. */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        Vector4f at = matrix.transform(new Vector4f(x, y, 0.0F, 1.0F));
        drawnInWorld.add(new Drawn(text, at.x(), at.y(), at.z(), color));
        return (int) x + method_1727(text);
    }

    public List<Drawn> drawnInWorld() {
        return drawnInWorld;
    }

    public enum class_6415 {
        field_33994
    }
}
