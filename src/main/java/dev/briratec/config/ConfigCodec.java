/*
 * Turns the live configuration into a pasteable text code and back. export stamps ConfigManager's
 * snapshot with format, client and date, strips the consent settings, checksums the JSON, deflates
 * it and Base64-encodes it. decode reverses each step with size, format, checksum and shape
 * checks, then builds a preview Summary. apply passes the decoded tree to ConfigManager in strict
 * mode and keeps the local consent values.
 */
package dev.briratec.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.briratec.BriraTec;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.visuals.MusicFxModule;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compact config sharing codec. The share string is
 * {@code KVCFG<n>:<urlsafe-base64(deflate(json))>:<crc32-hex>}. The prefix
 * number is the codec revision, independent of the config VERSION; the
 * checksum makes corruption detectable.
 */
public final class ConfigCodec {
    /** Rejection cap for anything a user pastes, checked before decoding. */
    public static final int MAX_CODE_LENGTH = 256 * 1024;
    /** Cap on the decompressed JSON: a pasted bomb must not balloon a client. */
    private static final int MAX_JSON_BYTES = 1024 * 1024;
    /**
     * With FORMAT this makes the code's head, for example KVCFG1.
     */
    private static final String PREFIX = "KVCFG";
    /**
     * decode rejects a higher number as newer and a lower one as format.
     */
    private static final int FORMAT = 1;

    /** Preview counts for a decoded code. */
    public record Summary(String client, String created, int modules,
                          int enabled, int crosshairs, int unknownModules) {
    }

    /** A decoded code: the snapshot JSON for ConfigManager plus its preview. */
    public record Decoded(JsonObject root, Summary summary) {
    }

    private ConfigCodec() {
    }

    public static String export() {
        JsonObject root = ConfigManager.snapshot();
        // These keys sit beside version and modules; decode reads client and created back for the
        // preview.
        root.addProperty("format", FORMAT);
        root.addProperty("client", BriraTec.version());
        root.addProperty("created", LocalDate.now().toString());
        // Stripped before the checksum, so the CRC covers exactly the JSON that ships.
        stripConsent(root);

        byte[] json = root.toString().getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        // The CRC is over the uncompressed JSON, which decode checks only after inflating.
        crc.update(json);

        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(json);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Each deflate call fills up to 4096 bytes until the stream is finished; end then frees
        // the native compressor.
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();

        // %08x pads the checksum to eight lowercase hex digits; a value of 0x1F becomes 0000001f.
        return PREFIX + FORMAT + ':' + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray())
                + ':' + String.format(Locale.ROOT, "%08x", crc.getValue());
    }

    /**
     * Parse, integrity-check and preview a code. Every failure is an
     * IllegalArgumentException whose message is a key naming the cause
     * (empty / too_large / format / newer / damaged / invalid).
     */
    public static Decoded decode(String code) {
        // A null code and a whitespace-only code both fail as empty; the length cap applies before
        // any decoding.
        String trimmed = code == null ? "" : code.trim();
        if (trimmed.isEmpty()) throw new IllegalArgumentException("empty");
        if (trimmed.length() > MAX_CODE_LENGTH) throw new IllegalArgumentException("too_large");

        // The URL-safe alphabet has no colon, so a valid code splits into exactly three parts;
        // split drops trailing empties, so KVCFG1:abc: fails as format.
        String[] parts = trimmed.split(":");
        if (parts.length != 3 || !parts[0].startsWith(PREFIX)) throw new IllegalArgumentException("format");
        int format;
        try {
            // KVCFG1 gives 1; KVCFG gives an empty string, and KVCFGx fails parsing, both as
            // format; KVCFG2 is newer; KVCFG-1 parses but is below FORMAT.
            format = Integer.parseInt(parts[0].substring(PREFIX.length()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("format");
        }
        if (format > FORMAT) throw new IllegalArgumentException("newer");
        if (format < FORMAT) throw new IllegalArgumentException("format");

        byte[] compressed;
        try {
            // Characters outside the URL-safe alphabet make the decoder throw, reported as
            // damaged.
            compressed = Base64.getUrlDecoder().decode(parts[1]);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("damaged");
        }
        // Can throw damaged or too_large itself.
        byte[] json = inflate(compressed);
        CRC32 crc = new CRC32();
        crc.update(json);
        // Case is ignored, so uppercase hex checksums also match.
        if (!String.format(Locale.ROOT, "%08x", crc.getValue()).equalsIgnoreCase(parts[2])) {
            throw new IllegalArgumentException("damaged");
        }

        JsonObject root;
        try {
            JsonElement parsed = JsonParser.parseString(new String(json, StandardCharsets.UTF_8));
            // This throw is caught just below and rethrown as invalid, as are JSON syntax errors,
            // which Gson reports as runtime exceptions.
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("invalid");
            root = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("invalid");
        }
        JsonElement version = root.get("version");
        // A version number above ConfigManager.VERSION is refused as newer.
        if (!(version instanceof JsonPrimitive p && p.isNumber() && p.getAsInt() <= ConfigManager.VERSION)) {
            throw new IllegalArgumentException("newer");
        }
        if (!root.has("modules") || !root.get("modules").isJsonObject()) {
            throw new IllegalArgumentException("invalid");
        }
        // Stripping again keeps consent values out of the tree apply receives, whatever produced
        // the code.
        stripConsent(root);
        return new Decoded(root, summarize(root));
    }

    /**
     * Inflates at most MAX_JSON_BYTES, turning a truncated stream, a dictionary stream or a zlib
     * error into damaged.
     */
    private static byte[] inflate(byte[] compressed) {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // A stream that ends early makes inflate return 0 forever; this check stops the
                // loop from spinning.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("damaged");
                }
                out.write(chunk, 0, n);
                // Checked after each chunk, so inflation stops within one 4096-byte chunk past 1
                // MiB.
                if (out.size() > MAX_JSON_BYTES) throw new IllegalArgumentException("too_large");
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("damaged");
        } finally {
            // In finally, so the native inflater is freed on success and on every exception.
            inflater.end();
        }
        return out.toByteArray();
    }

    private static Summary summarize(JsonObject root) {
        JsonObject modules = root.getAsJsonObject("modules");
        int known = 0;
        int enabled = 0;
        int unknown = 0;
        int crosshairs = 0;
        // Entries that are not objects are skipped and counted as neither known nor unknown; ids
        // are matched by a linear scan over the registered modules.
        for (String id : modules.keySet()) {
            JsonElement value = modules.get(id);
            if (!value.isJsonObject()) continue;
            JsonObject data = value.getAsJsonObject();
            boolean isKnown = false;
            for (dev.briratec.module.Module module : ModuleManager.all()) {
                if (module.id().equals(id)) {
                    isKnown = true;
                    break;
                }
            }
            if (!isKnown) {
                unknown++;
                continue;
            }
            known++;
            // Only a JSON boolean true counts; the string "true" does not.
            if (data.get("enabled") instanceof JsonPrimitive p && p.isBoolean() && p.getAsBoolean()) enabled++;
            if (data.has("crosshairs") && data.get("crosshairs").isJsonArray()) {
                // The preview count is this array's size, replaced by any later known module that
                // also has one.
                crosshairs = data.getAsJsonArray("crosshairs").size();
            }
        }
        return new Summary(string(root, "client"), string(root, "created"), known, enabled, crosshairs, unknown);
    }

    /**
     * Missing or non-string values show as "?", and longer strings are cut to 32 characters.
     */
    private static String string(JsonObject root, String key) {
        JsonElement element = root.get(key);
        String value = element instanceof JsonPrimitive p && p.isString() ? p.getAsString() : "?";
        // The preview is rendered verbatim : keep a pasted essay from flooding it
        return value.length() > 32 ? value.substring(0, 32) : value;
    }

    /**
     * The two consent settings never travel in a shared code: they are
     * removed on export and again on decode, so only the recipient's own
     * decision counts.
     */
    private static void stripConsent(JsonObject root) {
        // The module ids come from the registered modules, so the keys stay in step with
        // ConfigManager's snapshot.
        removeSetting(root, ModuleManager.get(ClickGuiModule.class).id(), "unsafe_accepted");
        removeSetting(root, ModuleManager.get(MusicFxModule.class).id(), "online_lyrics");
    }

    /**
     * A missing or non-object level at any depth returns quietly; only the settings object is ever
     * changed.
     */
    private static void removeSetting(JsonObject root, String moduleId, String settingId) {
        JsonElement modules = root.get("modules");
        if (modules == null || !modules.isJsonObject()) return;
        JsonElement module = modules.getAsJsonObject().get(moduleId);
        if (module == null || !module.isJsonObject()) return;
        JsonElement settings = module.getAsJsonObject().get("settings");
        if (settings == null || !settings.isJsonObject()) return;
        settings.getAsJsonObject().remove(settingId);
    }

    /**
     * Apply a decoded code strictly, then restore the local consent settings
     * as they were before.
     */
    public static ConfigManager.ApplyResult apply(Decoded decoded) {
        // Read before applying: ConfigManager.apply resets every module first, and the decoded
        // tree no longer holds these settings, so without this they would fall back to defaults.
        ClickGuiModule gui = ModuleManager.get(ClickGuiModule.class);
        MusicFxModule music = ModuleManager.get(MusicFxModule.class);
        boolean unsafeAccepted = gui.unsafeAccepted.isOn();
        boolean onlineLyrics = music.onlineLyrics.isOn();
        // strict is true, so any invalid value rolls every module back to its state before this
        // call.
        ConfigManager.ApplyResult result = ConfigManager.apply(decoded.root(), true);
        gui.unsafeAccepted.set(unsafeAccepted);
        music.onlineLyrics.set(onlineLyrics);
        return result;
    }
}
