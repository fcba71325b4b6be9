/* Stand-in for Minecraft's I18n (translation lookup), written from the mod's calls. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The current language: the mod's {@code assets/briratec/lang/en_us.json} on the class path. */
public final class class_1074 {
    private static Map<String, String> translations;

    private class_1074() {
    }

    public static boolean method_4663(String key) {
        return lookup(key) != null;
    }

    /** The text for a key, or null when the language lacks it. */
    static synchronized String lookup(String key) {
        if (translations == null) translations = load("/assets/briratec/lang/en_us.json");
        return translations.get(key);
    }

    private static Map<String, String> load(String path) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = class_1074.class.getResourceAsStream(path)) {
            if (in == null) return map;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) map.put(entry.getKey(), entry.getValue().getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }
}
