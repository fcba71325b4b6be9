/*
 * A 24-bit color setting saved as a "#RRGGBB" string. Every path that stores a value masks off the
 * top byte: the constructor does it directly, and set does it through sanitize. parseHex turns
 * text back into a number and returns a negative value on failure, which fromJson turns into an
 * exception.
 */
package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

/** An 0xRRGGBB color, saved as a "#RRGGBB" string. */
public final class ColorSetting extends Setting<Integer> {

    private final int[] presets;

    public ColorSetting(String id, int defaultRgb, int... presets) {
        // The default is masked as well because the constructor bypasses sanitize, so 0xFF112233
        // becomes 0x112233.
        super(id, 0xFFFFFF & defaultRgb);
        // The same array is stored and handed out by presets(), so changes made by a caller are
        // seen here.
        this.presets = presets;
    }

    public int rgb() {
        return value;
    }

    public int[] presets() {
        return presets;
    }

    public String hex() {
        return toHex(value);
    }

    public static String toHex(int rgb) {
        // Pads to six uppercase hex digits, so 0x0AFF0 gives "#00AFF0".
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /** The 0xRRGGBB value, or -1 when the text is not a color. */
    public static int parseHex(String text) {
        String compact = text.trim();

        if (compact.startsWith("#"))
            compact = compact.substring(1);

        // Exactly six digits are needed after an optional leading '#', so a three-digit form such
        // as "#FFF" is rejected.
        if (compact.length() != 6)
            return -1;

        try {
            return Integer.parseInt(compact, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected Integer sanitize(Integer newValue) {
        return newValue == null ? null : newValue & 0xFFFFFF;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(hex());
    }

    @Override
    public void fromJson(JsonElement json) {
        int rgb = parseHex(json.getAsString());

        // Checking rgb < 0 also rejects any other negative result that parseInt returns, not only
        // the -1 sentinel.
        if (rgb < 0)
            throw new IllegalArgumentException("Invalid color '" + json.getAsString() + "'");

        set(rgb);
    }
}
