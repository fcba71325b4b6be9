package dev.briratec.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.briratec.BriraTec;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Timed lyrics of the playing track. They are kept as {@code .lrc} files under the config
 * directory and, only with the online_lyrics consent, fetched from a lyrics server when none
 * are kept.
 */
public final class Lyrics {

    /** One lyric line, {@code time} in milliseconds from the start of the track. */
    public record Line(long time, String text) {
    }

    /** The server is a setting, so runs and tests point it at a local stand-in. */
    private static final String URL_PROPERTY = "briratec.lyrics.url";
    private static final String DEFAULT_URL = "https://lrclib.net/api/get";
    /** A leading "[mm:ss]" or "[mm:ss.xx]" tag; "[ar:...]" style metadata lines don't match. */
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d{1,2}(?:\\.\\d+)?)]");
    /** Characters no file name may hold on some system; each becomes '_'. */
    private static final String UNSAFE = "<>:\"/\\|?*";

    /** Loads run one at a time, off the client thread. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BriraTec Lyrics");
        thread.setDaemon(true);
        return thread;
    });
    private static final Object LOCK = new Object();

    private static Path dir;
    /** Only the worker uses it; built on the first fetch. */
    private static HttpClient http;
    /** The request track() last took; loads for any other request are dropped. */
    private static volatile String wanted = "";
    /** Replaced whole, never mutated, so render code may read it at any time. */
    private static volatile List<Line> lines = List.of();

    private Lyrics() {
    }

    public static void init(Path configDir) {
        dir = configDir.resolve("lyrics");
    }

    /**
     * Called every tick while a track plays. The same track returns at once, so a track with no
     * lyrics is looked up once per change; turning the consent on counts as a change.
     */
    public static void track(String artist, String title, String album, long durationMs, boolean online) {
        String request = artist + "|" + title + "|" + album + "|" + online;
        if (request.equals(wanted)) return;
        synchronized (LOCK) {
            wanted = request;
            // The old track's lines go at once; the new ones appear when loaded.
            lines = List.of();
        }
        WORKER.execute(() -> load(request, artist, title, album, durationMs, online));
    }

    public static List<Line> lines() {
        return lines;
    }

    /** The last line starting at or before {@code positionMs}, or -1 before the first. */
    public static int indexAt(List<Line> lines, long positionMs) {
        int low = 0, high = lines.size() - 1, found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).time() <= positionMs) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }

    private static void load(String request, String artist, String title, String album, long durationMs, boolean online) {
        // A request overtaken while it waited in the queue is skipped.
        if (!request.equals(wanted)) return;
        List<Line> loaded = List.of();
        try {
            Path file = dir.resolve(fileName(artist, title));
            String text = null;
            if (Files.isRegularFile(file)) {
                text = Files.readString(file, StandardCharsets.UTF_8);
            } else if (online) {
                text = fetch(artist, title, album, durationMs);
                // Only found lyrics are kept; "none found" lasts until the track changes.
                if (text != null) {
                    Files.createDirectories(dir);
                    Files.writeString(file, text, StandardCharsets.UTF_8);
                }
            }
            if (text != null) loaded = parse(text);
        } catch (IOException | RuntimeException e) {
            BriraTec.LOGGER.warn("Music FX: no lyrics for {} - {}", artist, title, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (LOCK) {
            if (request.equals(wanted)) lines = loaded;
        }
    }

    /** The server's synced lyrics, or null when it has none. */
    private static String fetch(String artist, String title, String album, long durationMs)
            throws IOException, InterruptedException {
        if (http == null) {
            http = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
        }
        // The server matches on all four fields; duration goes in whole seconds.
        String uri = System.getProperty(URL_PROPERTY, DEFAULT_URL)
                + "?artist_name=" + encode(artist)
                + "&track_name=" + encode(title)
                + "&album_name=" + encode(album)
                + "&duration=" + Math.round(durationMs / 1000.0);
        HttpRequest request = HttpRequest.newBuilder(URI.create(uri))
                .timeout(Duration.ofSeconds(10))
                .header("User-Agent", "BriraTec")
                .GET()
                .build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // 404 is the server's "no such track".
        if (response.statusCode() != 200) return null;
        JsonElement root = JsonParser.parseString(response.body());
        if (!root.isJsonObject()) return null;
        // syncedLyrics is null for instrumentals and for tracks with plain lyrics only.
        JsonElement synced = root.getAsJsonObject().get("syncedLyrics");
        return synced instanceof JsonPrimitive p && p.isString() && !p.getAsString().isBlank() ? p.getAsString() : null;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Timed lines sorted by time; untimed lines are skipped, empty ones kept as gaps. */
    private static List<Line> parse(String text) {
        List<Line> out = new ArrayList<>();
        for (String raw : text.split("\\R")) {
            Matcher m = TAG.matcher(raw.strip());
            if (!m.lookingAt()) continue;
            // "[01:02.50]" is 62 500 ms; two fraction digits are hundredths, three are
            // thousandths.
            long time = Long.parseLong(m.group(1)) * 60_000L + Math.round(Double.parseDouble(m.group(2)) * 1000.0);
            out.add(new Line(time, raw.strip().substring(m.end()).strip()));
        }
        // The sort is stable, so lines with the same time keep their file order.
        out.sort(Comparator.comparingLong(Line::time));
        return List.copyOf(out);
    }

    /** "artist - title.lrc", made safe for any file system. */
    private static String fileName(String artist, String title) {
        String name = artist + " - " + title;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            out.append(c < 0x20 || c == 0x7F || UNSAFE.indexOf(c) >= 0 ? '_' : c);
        }
        // 80 chars stay under 255 bytes even at 3 UTF-8 bytes each; a surrogate pair is never
        // split.
        if (out.length() > 80) out.setLength(Character.isHighSurrogate(out.charAt(79)) ? 79 : 80);
        // Windows drops trailing dots and spaces; leading spaces are trimmed with them.
        String base = out.toString().strip();
        while (base.endsWith(".")) base = base.substring(0, base.length() - 1).strip();
        return (base.isEmpty() ? "_" : base) + ".lrc";
    }
}
