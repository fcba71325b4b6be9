/* Stand-in for the Fabric Loader, written from the mod's calls. */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

/**
 * The loader as the mod sees it: its config folder and the mods on the class path. The config
 * folder is the system property {@code standin.configDir}, else {@code run/config}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public interface ModContainer {
        ModMetadata getMetadata();
    }

    public interface ModMetadata {
        Version getVersion();
    }

    public interface Version {
        String getFriendlyString();
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("standin.configDir", "run/config"));
    }

    /** The mod whose {@code fabric.mod.json} on the class path has this id. */
    public Optional<ModContainer> getModContainer(String id) {
        JsonObject metadata = modJson();
        if (metadata == null || !id.equals(metadata.get("id").getAsString())) return Optional.empty();
        String version = metadata.get("version").getAsString();
        return Optional.of(() -> () -> () -> version);
    }

    /** The {@code fabric.mod.json} on the class path, or null. */
    public static JsonObject modJson() {
        try (InputStream in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
