/* Stand-in for Minecraft's DrawContext (draws the HUD and screens), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector4f;

/**
 * Nothing is rasterised: each text, fill and item drawn is kept with its screen position (through the
 * matrix stack) and colour, so a caller can read back what a frame showed.
 */
public class class_332 {
    /** A text drawn at screen position x, y. */
    public record Text(String text, float x, float y, int color) {
    }

    /** A rectangle filled from screen position x1, y1 to x2, y2. */
    public record Fill(float x1, float y1, float x2, float y2, int color) {
    }

    /** An item drawn at screen position x, y. */
    public record Item(class_1799 stack, float x, float y) {
    }

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final List<Text> texts = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 consumers) {
        this.client = client;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return client.method_22683().scaledWidth();
    }

    public int method_51443() {
        return client.method_22683().scaledHeight();
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        Vector4f at = matrices.method_23760().method_23761().transform(new Vector4f(x, y, 0.0F, 1.0F));
        texts.add(new Text(text, at.x(), at.y(), color));
        return x + font.method_1727(text);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.text(), x, y, color, shadow);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        Vector4f at = matrices.method_23760().method_23761().transform(new Vector4f(x, y, 0.0F, 1.0F));
        items.add(new Item(stack, at.x(), at.y()));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector4f from = matrices.method_23760().method_23761().transform(new Vector4f(x1, y1, 0.0F, 1.0F));
        Vector4f to = matrices.method_23760().method_23761().transform(new Vector4f(x2, y2, 0.0F, 1.0F));
        fills.add(new Fill(from.x(), from.y(), to.x(), to.y(), color));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public void method_51452() {
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Item> items() {
        return items;
    }

    public List<Fill> fills() {
        return fills;
    }

    /** All texts drawn, joined by new lines. */
    public String shown() {
        StringBuilder out = new StringBuilder();
        for (Text text : texts) out.append(text.text()).append('\n');
        return out.toString();
    }
}
