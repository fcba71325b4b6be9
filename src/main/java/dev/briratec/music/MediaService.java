/*
 * Runs a PowerShell helper script as a child process and turns its line-by-line JSON output into
 * an immutable Snapshot of the player plus a pending album-art buffer. A caller invokes ensure on
 * every tick; ensure launches the helper at most once per 15 seconds, and start hands the new
 * process to a daemon reader thread that passes each line to handle. The reader publishes results
 * through volatile fields: snapshot is replaced whole, while the art bytes and their key are
 * written together under ART_LOCK and handed out once by takeArt. stop kills the process and
 * clears the retry timer, so the next ensure(true) can relaunch at once.
 */
package dev.briratec.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.briratec.BriraTec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import net.minecraft.class_156;

/**
 * Reads the Windows system media session through a PowerShell helper that
 * streams one JSON line per state change; album art arrives as a line of base64.
 */
public final class MediaService {

    /**
     * STARTING covers the gap between launch and the first state line; ERROR also covers unknown
     * status strings and a helper whose output ended.
     */
    public enum Status { OFF, STARTING, NONE, PLAYING, PAUSED, UNSUPPORTED, ERROR }

    /**
     * A snapshot of the player. {@code sampledPosition} is the position at sample
     * time; the live value is extrapolated in {@link #position()} while playing.
     */
    public record Snapshot(Status status, String title, String artist, String album, String app,
                           long sampledPosition, long duration, long sampledAt, double rate) {
        /**
         * Shared empty state, used at class load and again by stop.
         */
        static final Snapshot OFF = new Snapshot(Status.OFF, "", "", "", "", 0, 0, 0, 1.0);

        /** A track exists in a playing or paused session. */
        public boolean hasTrack() {
            // Paused sessions still count, so lyrics and art stay up while paused; an empty title
            // means no track.
            return (status == Status.PLAYING || status == Status.PAUSED) && !title.isEmpty();
        }

        /**
         * Extrapolates only while PLAYING, scaled by rate, then clamps to [0, duration] when the
         * duration is known. Example: sampled at 10000 ms, read 2000 ms later at rate 1.5 gives
         * 13000, capped to 12000 if the duration is 12000.
         */
        public long position() {
            long pos = sampledPosition;
            if (status == Status.PLAYING) pos += (long) ((System.currentTimeMillis() - sampledAt) * rate);
            if (duration > 0) return Math.max(0, Math.min(duration, pos));
            return Math.max(0, pos);
        }

        /** The track identity used to detect song changes. */
        public String key() {
            // Every empty snapshot gives "||", so a track appearing or vanishing also counts as a
            // change.
            return artist + "|" + title + "|" + album;
        }
    }

    /**
     * Lines longer than this are dropped before any JSON parsing.
     */
    private static final int MAX_LINE = 6_000_000;

    private MediaService() {
    }

    /**
     * Never mutated, only swapped, so a reader always sees fields from one line.
     */
    private static volatile Snapshot snapshot = Snapshot.OFF;
    /** Latest album-art source, waiting to be taken. */
    private static volatile byte[] pendingArt;
    /**
     * Read and written only together with pendingArt under ART_LOCK.
     */
    private static volatile String pendingArtKey;
    /** Held while the art and its key are written or taken, so the two stay paired. */
    private static final Object ART_LOCK = new Object();

    public static Snapshot snapshot() {
        return snapshot;
    }

    /**
     * The most recent album art, or null when already taken.
     */
    static byte[] takeArt(String[] keyOut) {
        // keyOut needs at least one slot and is written only when art is returned, so otherwise it
        // keeps its old contents. Clearing pendingArt delivers each payload once; an empty array
        // means an art line without usable data, which differs from null.
        synchronized (ART_LOCK) {
            byte[] art = pendingArt;
            if (art != null) {
                pendingArt = null;
                keyOut[0] = pendingArtKey;
            }
            return art;
        }
    }

    /**
     * Volatile because the reader thread compares it with its own process to tell whether it has
     * been replaced.
     */
    private static volatile Process process;
    private static Thread reader;
    /**
     * Earliest wall-clock time for the next launch; only touched inside the class-locked ensure
     * and stop.
     */
    private static long nextStartAttempt;

    /** Starts or stops the helper to match the wanted state. Cheap to call every tick. */
    public static synchronized void ensure(boolean wanted) {
        if (!wanted) {
            stop();
            return;
        }
        if (class_156.method_668() != class_156.class_158.field_1133) {
            snapshot = new Snapshot(Status.UNSUPPORTED, "", "", "", "", 0, 0, 0, 1.0);
            return;
        }
        // A live helper needs nothing; a dead one falls through to a relaunch, subject to the
        // backoff.
        if (process != null && process.isAlive()) return;
        long now = System.currentTimeMillis();
        if (now < nextStartAttempt) return;
        // Set before start, so a failed launch is retried at most every 15 s.
        nextStartAttempt = now + 15_000;
        start();
    }

    private static void start() {
        String script;
        try (InputStream in = MediaService.class.getResourceAsStream("/assets/briratec/media/media-helper.ps1")) {
            if (in == null) throw new IOException("helper script missing");
            // The placeholder is replaced with this JVM's process id before the script runs.
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("__PARENT_PID__", Long.toString(ProcessHandle.current().pid()));
        } catch (IOException e) {
            BriraTec.LOGGER.error("Music FX: cannot load the media helper", e);
            snapshot = new Snapshot(Status.ERROR, "", "", "", "", 0, 0, 0, 1.0);
            return;
        }
        // -EncodedCommand takes base64 of UTF-16LE text, so the script needs no quoting on the
        // command line.
        String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
        ProcessBuilder builder = new ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive",
                "-WindowStyle", "Hidden", "-EncodedCommand", encoded);
        // Discarding stderr means no unread error pipe can fill up and stall the helper.
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            process = builder.start();
            // The helper receives no input, so stdin is closed right away.
            process.getOutputStream().close();
        } catch (IOException e) {
            BriraTec.LOGGER.warn("Music FX: PowerShell is not available", e);
            snapshot = new Snapshot(Status.ERROR, "", "", "", "", 0, 0, 0, 1.0);
            process = null;
            return;
        }
        snapshot = new Snapshot(Status.STARTING, "", "", "", "", 0, 0, 0, 1.0);
        // The thread keeps this exact process, so it can detect when the shared field later points
        // elsewhere or is null.
        Process started = process;
        reader = new Thread(() -> readLoop(started), "BriraTec Media");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The reader is not interrupted: destroying the process ends its stream, and because process
     * no longer equals its source, readLoop neither handles further lines nor overwrites OFF with
     * ERROR. Zeroing nextStartAttempt lets the next ensure(true) start at once.
     */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        reader = null;
        snapshot = Snapshot.OFF;
        nextStartAttempt = 0;
    }

    private static void readLoop(Process source) {
        try (var in = new BufferedReader(new InputStreamReader(source.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // A superseded process's lines are skipped, so an old reader cannot overwrite
                // state from a newer helper.
                if (line.length() > MAX_LINE || process != source) continue;
                handle(line.trim());
            }
        } catch (IOException ignored) {
        }
        // Crashed or was killed out from under us.
        if (process == source) {
            snapshot = new Snapshot(Status.ERROR, "", "", "", "", 0, 0, 0, 1.0);
        }
    }

    private static void handle(String line) {
        // Lines not starting with "{" are ignored without parsing.
        if (!line.startsWith("{")) return;
        JsonObject json;
        try {
            JsonElement root = JsonParser.parseString(line);
            if (!root.isJsonObject()) return;
            json = root.getAsJsonObject();
        } catch (RuntimeException e) {
            return; // a torn or unexpected line — the next one will be fine
        }

        String type = string(json, "type");
        if ("art".equals(type)) {
            String data = string(json, "data");
            // Key and bytes are set in one locked block so takeArt never pairs art with another
            // line's key; bad base64 becomes an empty array instead of leaving earlier art in
            // place.
            synchronized (ART_LOCK) {
                pendingArtKey = string(json, "key");
                try {
                    pendingArt = data.isEmpty() ? new byte[0] : Base64.getDecoder().decode(data);
                } catch (IllegalArgumentException ignored) {
                    pendingArt = new byte[0];
                }
            }
            return;
        }
        if (!"state".equals(type)) return;

        String status = string(json, "status");
        // Stopped, Changing and Opened show as PAUSED so the track is kept; unknown strings,
        // including the "" of a missing field, map to ERROR.
        Status parsed = switch (status) {
            case "Playing" -> Status.PLAYING;
            case "Paused", "Stopped", "Changing", "Opened" -> Status.PAUSED;
            case "Closed", "none" -> Status.NONE;
            default -> Status.ERROR;
        };
        long position = number(json, "position");
        // A negative duration becomes 0, meaning unknown, so position() then clamps only at zero.
        long duration = Math.max(0, number(json, "duration"));
        // The helper read the position at "updated" and sent the line at "now",
        // so add that age while playing.
        long updated = number(json, "updated");
        long now = number(json, "now");
        double rate = json.has("rate") && json.get("rate").isJsonPrimitive() ? json.get("rate").getAsDouble() : 1.0;
        // NaN, infinite, non-positive or above-4 rates fall back to 1.0.
        if (!Double.isFinite(rate) || rate <= 0 || rate > 4) rate = 1.0;
        // Age is added only for plausible stamps: updated set, now not before it, gap under six
        // hours. Example: updated 1000, now 1400, rate 1.0 adds 400 ms; sampledAt is then local
        // parse time, from which position() continues.
        if (parsed == Status.PLAYING && updated > 0 && now >= updated && now - updated < 6 * 3_600_000L) {
            position += (long) ((now - updated) * rate);
        }
        snapshot = new Snapshot(parsed, clean(string(json, "title")), clean(string(json, "artist")),
                clean(string(json, "album")), appName(string(json, "app")), position, duration,
                System.currentTimeMillis(), rate);
    }

    private static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // Missing, null or non-string values give "", so callers never see null.
        return e instanceof JsonPrimitive p && p.isString() ? p.getAsString() : "";
    }

    private static long number(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // Missing or non-numeric values give 0.
        return e instanceof JsonPrimitive p && p.isNumber() ? p.getAsLong() : 0L;
    }

    /** Track text is rendered on the HUD — strip control chars and formatting codes. */
    private static String clean(String text) {
        StringBuilder out = new StringBuilder();
        // Output is capped at 200 kept chars; C0 controls, DEL and '§' are dropped (only the '§',
        // not the character after it), then the result is trimmed.
        for (int i = 0; i < text.length() && out.length() < 200; i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == 0x7F || c == '§') continue;
            out.append(c);
        }
        return out.toString().trim();
    }

    /** Turns a media app id into a readable source label for the HUD. */
    private static String appName(String id) {
        // Ids with '!' keep the part before it, cut at the first '_' and then after the last '.':
        // "Vendor.Player_abc!App" becomes "Player". A trailing ".exe" is stripped, a few names get
        // fixed labels, and any other name only has its first letter capitalised.
        String name = clean(id);
        int bang = name.lastIndexOf('!');
        if (bang >= 0) {
            String prefix = name.substring(0, bang);
            int underscore = prefix.indexOf('_');
            name = underscore > 0 ? prefix.substring(0, underscore) : prefix;
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) name = name.substring(dot + 1);
        }
        if (name.toLowerCase(Locale.ROOT).endsWith(".exe")) name = name.substring(0, name.length() - 4);
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "msedge" -> "Edge";
            case "chrome" -> "Chrome";
            case "firefox" -> "Firefox";
            case "opera" -> "Opera";
            case "spotify" -> "Spotify";
            case "telegram" -> "Telegram";
            default -> name.isEmpty() ? "" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        };
    }
}
