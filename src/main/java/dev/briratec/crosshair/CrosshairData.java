/*
 * Holds one crosshair as a square grid of ARGB cells plus style settings, and converts it to and
 * from JSON. The grid is a row-major int array indexed y * size + x, where 0 marks an empty cell.
 * The constructor and resize pass the size through clampSize, and fromJson rejects bad sizes, so
 * size stays odd between 5 and 31 and center() is the exact middle cell. set, resize, clear, copy
 * and restoreFrom change the grid in place, while toJson and fromJson define the text form that
 * CrosshairCodec compresses.
 */
package dev.briratec.crosshair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;

public final class CrosshairData {
    public static final int MIN_SIZE = 5;
    public static final int MAX_SIZE = 31;
    public static final int DEFAULT_SIZE = 15;
    /**
     * Maximum number of characters sanitizeName keeps.
     */
    public static final int MAX_NAME = 24;

    /**
     * Public and writable, so assigning it directly bypasses sanitizeName.
     */
    public String name;

    private int size;
    /**
     * Length is always size * size; resize and restoreFrom replace the array together with size.
     */
    private int[] cells;

    /**
     * Edge length of one grid cell when drawn; fromJson clamps it to 1..6.
     */
    public int pixel = 2;
    /**
     * 1 means round cells; any other value is treated as square by toJson and the renderer.
     */
    public int shape;
    public float opacity = 1f;
    public boolean outline;
    public int outlineColor = 0x000000;
    public int gap;
    public boolean centerDot;
    public int centerDotColor = 0xFFFFFF;
    public boolean dynamic;
    public boolean invert;

    public CrosshairData(String name, int size) {
        this.name = sanitizeName(name);
        this.size = clampSize(size);
        this.cells = new int[this.size * this.size];
    }

    public int size() {
        return size;
    }

    /**
     * For the odd sizes kept here this is the middle index: size 15 gives 7, leaving 7 cells on
     * each side.
     */
    public int center() {
        return size / 2;
    }

    public int get(int x, int y) {
        return inside(x, y) ? cells[y * size + x] : 0;
    }

    public void set(int x, int y, int argb) {
        if (inside(x, y)) {
            // A colour whose alpha byte is 0 is stored as 0, so a transparent colour such as
            // 0x00FF0000 counts as an empty cell and isEmpty stays consistent; writes outside the
            // grid are silently ignored.
            cells[y * size + x] = argb >>> 24 == 0 ? 0 : argb;
        }
    }

    public boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < size && y < size;
    }

    public boolean isEmpty() {
        for (int cell : cells) {
            if (cell != 0) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        Arrays.fill(cells, 0);
    }

    public void resize(int newSize) {
        newSize = clampSize(newSize);
        if (newSize == size) {
            return;
        }
        int[] next = new int[newSize * newSize];
        // Aligns the old and new centers. Shrinking 15 to 9 gives offset 4 - 7 = -3, so old column
        // 3 lands on column 0 and columns 0–2 and 12–14 are dropped; growing 9 to 15 shifts every
        // cell by +3.
        int offset = newSize / 2 - size / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int nx = x + offset;
                int ny = y + offset;
                if (nx >= 0 && ny >= 0 && nx < newSize && ny < newSize) {
                    next[ny * newSize + nx] = cells[y * size + x];
                }
            }
        }
        size = newSize;
        cells = next;
    }

    /** Takes over another crosshair's grid size, cells and style. */
    public void restoreFrom(CrosshairData other) {
        // The name is not taken over, and the cells array is cloned so later edits on either
        // object stay separate.
        this.size = other.size;
        this.cells = other.cells.clone();
        copyStyleFrom(other);
    }

    public CrosshairData copy() {
        CrosshairData copy = new CrosshairData(name, size);
        // The constructor's blank grid is replaced by a clone of this one; the sizes match because
        // clampSize leaves an already valid size unchanged.
        copy.cells = cells.clone();
        copy.copyStyleFrom(this);
        return copy;
    }

    public void copyStyleFrom(CrosshairData other) {
        this.pixel = other.pixel;
        this.shape = other.shape;
        this.opacity = other.opacity;
        this.outline = other.outline;
        this.outlineColor = other.outlineColor;
        this.gap = other.gap;
        this.centerDot = other.centerDot;
        this.centerDotColor = other.centerDotColor;
        this.dynamic = other.dynamic;
        this.invert = other.invert;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("size", size);
        JsonArray pixels = new JsonArray();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only non-empty cells are written, each as [x, y, "AARRGGBB"]; for example
                // 0xFF112233 becomes "FF112233".
                int cell = cells[y * size + x];
                if (cell != 0) {
                    JsonArray entry = new JsonArray();
                    entry.add(x);
                    entry.add(y);
                    entry.add(String.format("%08X", cell));
                    pixels.add(entry);
                }
            }
        }
        json.add("pixels", pixels);
        json.addProperty("pixel", pixel);
        json.addProperty("shape", shape == 1 ? "round" : "square");
        json.addProperty("opacity", opacity);
        json.addProperty("outline", outline);
        // Colours are written as six hex digits with the high byte masked off, so any alpha kept
        // in outlineColor or centerDotColor is lost on a round trip.
        json.addProperty("outline_color", String.format("%06X", outlineColor & 0xFFFFFF));
        json.addProperty("gap", gap);
        json.addProperty("center_dot", centerDot);
        json.addProperty("center_dot_color", String.format("%06X", centerDotColor & 0xFFFFFF));
        json.addProperty("dynamic", dynamic);
        json.addProperty("invert", invert);
        return json;
    }

    public static CrosshairData fromJson(JsonObject json) {
        String name = json.has("name") ? json.get("name").getAsString() : "Crosshair";
        // size and pixels are required, and a missing field fails inside Gson; an out-of-range or
        // even size throws instead of being clamped as the constructor would.
        int size = json.get("size").getAsInt();
        if (size < MIN_SIZE || size > MAX_SIZE || size % 2 == 0) {
            throw new IllegalArgumentException("Invalid crosshair size " + size);
        }
        CrosshairData data = new CrosshairData(name, size);
        JsonArray pixels = json.getAsJsonArray("pixels");
        // Limits the input to one entry per cell; duplicate coordinates are still accepted, and
        // the later entry overwrites the earlier one.
        if (pixels.size() > size * size) {
            throw new IllegalArgumentException("Too many pixels");
        }
        for (JsonElement element : pixels) {
            JsonArray entry = element.getAsJsonArray();
            int x = entry.get(0).getAsInt();
            int y = entry.get(1).getAsInt();
            if (!data.inside(x, y)) {
                throw new IllegalArgumentException("Pixel outside the grid");
            }
            // Parsed as a long because "FF112233" exceeds the int range; the cast keeps the low 32
            // bits, which gives back the ARGB value toJson wrote. An alpha of 00 becomes an empty
            // cell through set.
            data.set(x, y, (int) Long.parseLong(entry.get(2).getAsString(), 16));
        }

        // Style fields are optional: a missing or wrongly typed value takes the default, and
        // numbers are clamped (pixel 1..6, gap 0..12, opacity 0.1..1).
        data.pixel = clamp(intOr(json, "pixel", 2), 1, 6);
        data.shape = "round".equals(stringOr(json, "shape", "square")) ? 1 : 0;
        data.opacity = Math.max(0.1f, Math.min(1f, (float) doubleOr(json, "opacity", 1)));
        data.outline = boolOr(json, "outline", false);
        data.outlineColor = rgbOr(json, "outline_color", 0x000000);
        data.gap = clamp(intOr(json, "gap", 0), 0, 12);
        data.centerDot = boolOr(json, "center_dot", false);
        data.centerDotColor = rgbOr(json, "center_dot_color", 0xFFFFFF);
        data.dynamic = boolOr(json, "dynamic", false);
        data.invert = boolOr(json, "invert", false);
        return data;
    }

    private static int intOr(JsonObject json, String key, int fallback) {
        JsonElement e = json.get(key);
        return e instanceof JsonPrimitive p && p.isNumber() ? p.getAsInt() : fallback;
    }

    private static double doubleOr(JsonObject json, String key, double fallback) {
        JsonElement e = json.get(key);
        if (e instanceof JsonPrimitive p && p.isNumber()) {
            double v = p.getAsDouble();
            // NaN and infinite numbers fall back, so the opacity clamp always receives a finite
            // value.
            return Double.isFinite(v) ? v : fallback;
        }
        return fallback;
    }

    private static boolean boolOr(JsonObject json, String key, boolean fallback) {
        JsonElement e = json.get(key);
        return e instanceof JsonPrimitive p && p.isBoolean() ? p.getAsBoolean() : fallback;
    }

    private static String stringOr(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        return e instanceof JsonPrimitive p && p.isString() ? p.getAsString() : fallback;
    }

    private static int rgbOr(JsonObject json, String key, int fallback) {
        String hex = stringOr(json, key, null);
        // Only exactly six characters are parsed; anything else, including the eight-digit form
        // used for pixels, yields the fallback, as does text that is not hex.
        if (hex == null || hex.length() != 6) {
            return fallback;
        }
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clampSize(int size) {
        size = clamp(size, MIN_SIZE, MAX_SIZE);
        // Even sizes are raised to the next odd one, so 10 becomes 11; after clamping, an even
        // value is at most 30, so the result never exceeds 31.
        return size % 2 == 0 ? size + 1 : size;
    }

    public static String sanitizeName(String name) {
        StringBuilder clean = new StringBuilder();
        if (name != null) {
            // The limit counts kept characters, and trimming happens afterwards, so leading spaces
            // use up the budget: "  abc" keeps all five characters and then trims to "abc".
            for (int i = 0; i < name.length() && clean.length() < MAX_NAME; i++) {
                char c = name.charAt(i);
                // Drops control characters below 32, the character 127 and the character 0xA7.
                if (c >= 32 && c != 127 && c != (char) 0xA7) {
                    clean.append(c);
                }
            }
        }
        String result = clean.toString().trim();
        // An empty or all-whitespace name falls back to "Crosshair".
        return result.isEmpty() ? "Crosshair" : result;
    }
}
