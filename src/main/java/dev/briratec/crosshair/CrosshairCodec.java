/*
 * Turns a CrosshairData into a shareable text code and back. encode takes the toJson output as
 * UTF-8, deflates it and writes URL-safe Base64 without padding after the "KVCH1:" prefix. decode
 * reverses each step under size caps and rebuilds the object through CrosshairData.fromJson. Every
 * decode failure surfaces as an IllegalArgumentException whose message is "too_long", "format" or
 * "invalid".
 */
package dev.briratec.crosshair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class CrosshairCodec {
    private static final String PREFIX = "KVCH1:";
    /**
     * Caps the trimmed code text; it is checked before any decoding, so oversized input is
     * rejected cheaply.
     */
    private static final int MAX_CODE = 16_384;
    /**
     * Caps the inflated JSON bytes so a short code cannot expand into a huge buffer; the check
     * runs after each 1 KB chunk, so the buffer stops within one chunk of the limit.
     */
    private static final int MAX_JSON = 65_536;

    private CrosshairCodec() {
    }

    public static String encode(CrosshairData data) {
        byte[] json = data.toJson().toString().getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(json);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        // Each deflate call fills at most 1024 bytes, so looping until finished() drains all
        // compressed output; end() then releases the Deflater's native memory.
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    public static CrosshairData decode(String code) {
        // Null is treated as empty text, which then fails the prefix check as "format"; trimming
        // lets pasted codes carry surrounding whitespace or newlines.
        String text = code == null ? "" : code.trim();
        if (text.length() > MAX_CODE) {
            throw new IllegalArgumentException("too_long");
        }
        if (!text.startsWith(PREFIX)) {
            throw new IllegalArgumentException("format");
        }

        byte[] compressed;
        try {
            compressed = Base64.getUrlDecoder().decode(text.substring(PREFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("format");
        }

        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // A zero-byte result while more input or a preset dictionary is needed means the
                // stream is truncated or unusable; without this check the loop would never reach
                // finished() and would spin forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("format");
                }
                out.write(chunk, 0, n);
                if (out.size() > MAX_JSON) {
                    throw new IllegalArgumentException("too_long");
                }
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("format");
        } finally {
            inflater.end();
        }

        try {
            JsonElement root = JsonParser.parseString(out.toString(StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                throw new IllegalArgumentException("format");
            }
            // fromJson throws for a missing or bad size, too many pixels or an off-grid pixel; the
            // catch below replaces those messages with "invalid".
            return CrosshairData.fromJson(root.getAsJsonObject());
        } catch (RuntimeException e) {
            // The "format" thrown above passes through. Gson parse errors and pixel rejection
            // both surface as invalid content
            if ("format".equals(e.getMessage())) throw e;
            throw new IllegalArgumentException("invalid");
        }
    }
}
