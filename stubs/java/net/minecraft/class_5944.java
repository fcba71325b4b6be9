/* Stand-in for Minecraft's ShaderProgram (a core shader), written from the mod's calls. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A core shader as the game finds it: {@code assets/minecraft/shaders/core/<name>.json} with its
 * programs beside it, and a uniform for each one the json declares. Nothing is compiled.
 */
public class class_5944 {
    private final Map<String, class_284> uniforms = new HashMap<>();

    public class_5944(class_3300 resources, String name, class_293 format) throws IOException {
        JsonObject json;
        try (InputStream in = resources.open(new class_2960("minecraft", "shaders/core/" + name + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String program : new String[] {"vertex", "fragment"}) {
            String file = json.get(program).getAsString() + (program.equals("vertex") ? ".vsh" : ".fsh");
            resources.open(new class_2960("minecraft", "shaders/core/" + file)).close();
        }
        if (json.has("uniforms")) {
            for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
                String uniformName = uniform.getAsJsonObject().get("name").getAsString();
                uniforms.put(uniformName, new class_284(uniformName));
            }
        }
    }

    public class_284 method_34582(String name) {
        return uniforms.get(name);
    }
}
