/*
 * A free-text setting saved as a JSON string. Its sanitize keeps only the characters that
 * Compat.validChar accepts, and at most maxLength of them, so every set stores a filtered and
 * truncated string. The constructor default skips this filtering.
 */
package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.briratec.compat.Compat;

public final class TextSetting extends Setting<String> {

    /**
     * This is an upper bound on the kept characters. The input is measured after invalid
     * characters are removed, not before.
     */
    private final int maxLength;

    public TextSetting(String id, String defaultValue, int maxLength) {
        super(id, defaultValue);
        this.maxLength = maxLength;
    }

    public int maxLength() {
        return maxLength;
    }

    // Keeps only valid characters, up to maxLength of them.
    @Override
    protected String sanitize(String newValue) {
        if (newValue == null)
            return null;

        StringBuilder kept = new StringBuilder(Math.min(newValue.length(), maxLength));

        // The loop stops as soon as maxLength characters are kept. With maxLength 3 and "abcdef",
        // all valid, the result is "abc".
        for (int i = 0; i < newValue.length() && kept.length() < maxLength; i++) {
            char character = newValue.charAt(i);

            if (Compat.validChar(character))
                kept.append(character);
        }

        // Input that contains no valid characters becomes an empty string rather than null, so set
        // still accepts it.
        return kept.toString();
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsString());
    }
}
