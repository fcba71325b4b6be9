/*
 * Tests the music HUD and the lyrics feature end to end. A session file at the path named by
 * BRIRATEC_MEDIA_SESSION describes the current track, and a local LyricsServer serves .lrc files
 * from runDir/lrc. standIns runs once: it writes the lyrics file, starts the server, points
 * briratec.lyrics.url at it, sets the OS property and writes the cover. Tests then write the
 * session, enable the modules and poll frames until the expected text appears. After each test,
 * reset disables and resets both modules, restores the OS property and deletes the session file,
 * so the next test starts with no track.
 */
package dev.briratec.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.briratec.ModTest;
import dev.briratec.hud.impl.MusicHud;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MusicFxModule;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.lyrics.LyricsServer;

/** Music HUD (job 23) and Music FX lyrics (job 40), fed by the media session and lyrics stand-ins. */
class MusicTest extends ModTest {
    /**
     * The environment variable must be set for the run, because Path.of throws on null.
     */
    private static final Path SESSION = Path.of(System.getenv("BRIRATEC_MEDIA_SESSION"));
    private static LyricsServer server;
    private static final MusicFxModule FX = ModuleManager.get(MusicFxModule.class);
    private static final MusicHud HUD = ModuleManager.get(MusicHud.class);

    @BeforeAll
    static void standIns() throws IOException {
        Path lrc = Files.createDirectories(runDir.resolve("lrc"));
        // The file is named after the artist and title, and it holds lines at 20, 30 and 40
        // seconds.
        Files.writeString(lrc.resolve("Artist - Song.lrc"),
                "[ar:Artist]\n[00:20.00] first line\n[00:30.00] second line\n[00:40.00] third line\n");
        server = LyricsServer.start(lrc, 0);
        // The server's own url() is used, so the lyrics lookup goes to the port the server
        // reports.
        System.setProperty("briratec.lyrics.url", server.url());
        System.setProperty("standin.os", "windows");
        Files.createDirectories(SESSION.getParent());
        BufferedImage cover = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(cover, "png", SESSION.resolveSibling("cover.png").toFile());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @AfterEach
    void reset() throws IOException {
        FX.setEnabled(false);
        HUD.setEnabled(false);
        FX.resetToDefaults();
        host.ticks(1);
        System.setProperty("standin.os", "windows");
        Files.deleteIfExists(SESSION);
    }

    /**
     * Writes the session file in full on each call. The duration of 205000 ms is the 3:25 the HUD
     * shows, since 205 s is 3 min 25 s.
     */
    private static void session(String status, String title, long position) throws IOException {
        Files.writeString(SESSION, "status=" + status + "\ntitle=" + title + "\nartist=Artist\nalbum=Album\n"
                + "app=Spotify.exe\nduration=205000\nposition=" + position + "\nart=cover.png\n");
    }

    /** Runs a tick and a frame until what it drew passes, 8 s at most (the host may be busy); that frame's texts. */
    private static String await(Predicate<String> seen) {
        long end = System.currentTimeMillis() + 8000;
        String shown = "";
        while (System.currentTimeMillis() < end) {
            shown = frame(1).shown();
            // Returns the first frame whose text passes. Frames run 40 ms apart within an 8 s
            // budget.
            if (seen.test(shown)) return shown;
            sleep(40);
        }
        // fail always throws, so this return only satisfies the compiler and gives the last
        // frame's text in the message.
        return fail("not reached; last frame:\n" + shown);
    }

    @Test
    void hudShowsTheTrackAndTheSubtitleSingsTheLineAtThePosition() throws IOException {
        session("Playing", "Quiet", 31_000);
        FX.setEnabled(true);
        HUD.setEnabled(true);
        // The cover replaces the note drawn in its place while there is none.
        String shown = await(drawn -> drawn.contains("Quiet") && !drawn.contains("♪"));
        assertTrue(shown.contains("Artist  ·  Spotify") && shown.contains("3:25"), shown);

        session("Playing", "Song", 31_000);
        await(drawn -> drawn.contains("Song"));
        FX.onlineLyrics.set(true);
        // At a position of 31 s, the lines start at 20, 30 and 40 s, so the last one started is
        // "second line" at 30 s.
        shown = await(drawn -> drawn.contains("second line"));
        assertFalse(shown.contains("first line") || shown.contains("third line"), shown);
        // Lookups run one at a time: with the consent off, "Quiet" was never asked for.
        assertEquals(1, server.requests());
    }

    @Test
    void indexAtPicksTheLastLineStartedByThePosition() {
        List<Lyrics.Line> lines = List.of(new Lyrics.Line(1000, "a"), new Lyrics.Line(4500, "b"), new Lyrics.Line(9000, "c"));
        // The start is inclusive. 999 comes before the first line and gives -1, while 1000 gives
        // 0. 8999 still gives 1 because 9000 has not been reached, and any position past the last
        // start gives the last index.
        assertEquals(-1, Lyrics.indexAt(lines, 999));
        assertEquals(0, Lyrics.indexAt(lines, 1000));
        assertEquals(1, Lyrics.indexAt(lines, 8999));
        assertEquals(2, Lyrics.indexAt(lines, 60_000));
    }

    @Test
    void pausedTrackHoldsItsPositionAndAClosedSessionShowsNothingPlaying() throws IOException {
        session("Paused", "Paused Song", 83_000);
        HUD.setEnabled(true);
        String shown = await(drawn -> drawn.contains("Paused Song"));
        // A position of 83000 ms shows as 1:23, which is 83 s.
        assertTrue(shown.contains("1:23"), shown);
        assertEquals(MediaService.Status.PAUSED, MediaService.snapshot().status());
        assertEquals(83_000, MediaService.snapshot().position());

        // A Closed status with an empty title clears the track from the HUD.
        session("Closed", "", 0);
        shown = await(drawn -> drawn.contains("Nothing playing"));
        assertFalse(shown.contains("Paused Song"), shown);
    }

    @Test
    void theHudTellsWhyNoTrackIsShown() {
        HUD.setEnabled(true);
        await(drawn -> drawn.contains("Nothing playing"));
        // The helper dies: detection failed (the narrow panel clips the status).
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
        await(drawn -> drawn.contains("Music detection fai"));

        HUD.setEnabled(false);
        // The HUD is re-enabled after the property changes, so it reads linux on the next start
        // and reports detection as unavailable.
        System.setProperty("standin.os", "linux");
        HUD.setEnabled(true);
        await(drawn -> drawn.contains("Music detection isn"));
    }

    @Test
    void inGameModeFloatsTheLyricInTheWorld() throws IOException {
        Files.createDirectories(runDir.resolve("config/briratec/lyrics"));
        // The lyric comes from a local file in the config lyrics folder, and online lookup stays
        // at its reset default.
        Files.writeString(runDir.resolve("config/briratec/lyrics/Artist - Kept.lrc"), "[00:30.00] kept words\n");
        session("Playing", "Kept", 31_000);
        FX.textMode.set(1);
        FX.frequency.set(100.0);
        FX.setEnabled(true);
        // The font's drawnInWorld record shows the lyric drawn in the world, while the screen text
        // in the next line shows it is not on the HUD.
        await(drawn -> class_310.method_1551().field_1772.drawnInWorld().stream().anyMatch(d -> d.text().equals("kept words")));
        assertFalse(host.frame().shown().contains("kept words"));
    }

    @Test
    void theHudStartsAndStopsTheHelperWithAudioDetection() {
        HUD.setEnabled(true);
        assertNotEquals(MediaService.Status.OFF, MediaService.snapshot().status());
        HUD.setEnabled(false);
        assertEquals(MediaService.Status.OFF, MediaService.snapshot().status());

        FX.audioDetection.set(false);
        HUD.setEnabled(true);
        // With audioDetection off, enabling the HUD leaves the status OFF, so the helper is not
        // started.
        assertEquals(MediaService.Status.OFF, MediaService.snapshot().status());
    }
}
