/*
 * Starts one Host on a temporary config folder that holds only the old client's settings and a
 * lyrics file. The tests then run in a fixed order against that shared host, the two module
 * handles and the new config folder, so each one sees what the earlier ones left. The first test
 * checks the copy and rename. Later tests change settings and read config.json back from disk. The
 * broken-file test must point ConfigManager back at the real folder before it ends.
 */
package dev.briratec.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.briratec.BriraTec;
import dev.briratec.module.BrandLock;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.settings.ThemeModule;
import dev.briratec.module.impl.visuals.MusicFxModule;
import dev.briratec.ui.Theme;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Starts on a config folder that holds only the old client's settings. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    @TempDir
    static Path runDir;
    static Host host;
    static Path dir;
    /**
     * Set first to the lyrics folder, then moved up to the old client's config folder, where its
     * config.json is written.
     */
    static Path legacy;

    static ClickGuiModule gui;
    static MusicFxModule music;

    @BeforeAll
    static void startWithTheOldClientsSettings() throws Exception {
        legacy = Files.createDirectories(runDir.resolve("config/kujoshclient/lyrics"));
        Files.writeString(legacy.resolve("song.lrc"), "[00:01.00]la");
        legacy = legacy.getParent();
        // The dim of 500 lies past the slider's range, so the first test expects it to load as 90.
        Files.writeString(legacy.resolve("config.json"), """
                {"version": 1, "modules": {
                  "branding": {"settings": {"client_name": "KujoshClient"}},
                  "theme": {"settings": {"preset": "blue"}},
                  "clickgui": {"settings": {"dim": 500}}}}""");
        // Starting on the config root runs the migration into the briratec folder resolved below.
        host = Host.start(runDir.resolve("config"));
        host.join("Player");
        dir = runDir.resolve("config/briratec");
        gui = ModuleManager.get(ClickGuiModule.class);
        music = ModuleManager.get(MusicFxModule.class);
    }

    @Test
    @Order(1)
    void theOldSettingsAreCopiedOnceRenamedAndLoaded() throws Exception {
        // The copied file carries the new client name while the old file keeps the old one, so the
        // settings were copied, not moved.
        assertTrue(Files.readString(dir.resolve("config.json")).contains("\"BriraTec\""));
        assertEquals("[00:01.00]la", Files.readString(dir.resolve("lyrics/song.lrc")));
        assertTrue(Files.readString(legacy.resolve("config.json")).contains("KujoshClient"));
        assertEquals("BriraTec", ModuleManager.get(BrandingModule.class).displayName());
        assertFalse(BrandLock.locked());
        // This accent value comes from the blue preset in the old file.
        assertEquals(0x4E9CF5, Theme.accent());
        assertEquals(90.0, gui.backgroundDim.get()); // 500 is past the slider's end
        host.ticks(2);
        host.frame();
        host.ticks(2);
        String shown = host.frame().shown();
        assertTrue(shown.contains("Brira") && !shown.contains("Kujosh"), shown);

        // A later start finds the new folder, even an empty one, and copies nothing.
        Path again = Files.createDirectories(runDir.resolve("again/briratec"));
        Files.writeString(Files.createDirectories(runDir.resolve("again/kujoshclient")).resolve("config.json"), "{}");
        // The migration step is private and static, so it is reached by reflection and invoked
        // with a null receiver on the new folder.
        Method migrate = BriraTec.class.getDeclaredMethod("migrateOldConfig", Path.class);
        migrate.setAccessible(true);
        migrate.invoke(null, again);
        try (var files = Files.list(again)) {
            // The existing, empty briratec folder is enough to stop the copy, even with an old
            // config beside it.
            assertEquals(0, files.count());
        }
    }

    @Test
    @Order(2)
    void aChangeIsSavedAfter800msOfTicksAndAtShutdown() throws Exception {
        gui.animationSpeed.set(1.5);
        // Three ticks fall well inside the 800 ms wait, so the key is still absent from the file
        // and saved returns null.
        host.ticks(3);
        assertEquals(null, saved("clickgui", "animation_speed"));
        // Sleeping past 800 ms is not enough on its own: the save happens on the next tick.
        Thread.sleep(850);
        host.tick();
        assertEquals(1.5, saved("clickgui", "animation_speed").getAsDouble());

        gui.animationSpeed.set(2.0);
        // Stopping writes the pending 2.0 at once, with no wait.
        host.stop();
        assertEquals(2.0, saved("clickgui", "animation_speed").getAsDouble());
    }

    @Test
    @Order(3)
    void aBrokenFileIsMovedAsideAndTheSettingsKept() throws Exception {
        Path other = Files.createDirectories(runDir.resolve("other"));
        // The JSON ends mid-object, so it cannot be parsed.
        Files.writeString(other.resolve("config.json"), "{\"version\": 1, \"modules\": {\"clickgui\": ");
        JsonObject before = ConfigManager.snapshot();
        ConfigManager.init(other);
        // The settings in memory stay as they were before the failed load.
        assertEquals(before, ConfigManager.snapshot());
        assertFalse(Files.exists(other.resolve("config.json")));
        // The unreadable file is renamed with a .broken suffix and its contents are kept.
        assertTrue(Files.readString(other.resolve("config.json.broken")).endsWith("\"clickgui\": "));
        // Points ConfigManager back at the real folder so that later saves land where saved()
        // reads.
        ConfigManager.init(dir);
    }

    @Test
    @Order(4)
    void aShareCodeCarriesTheSettingsButNeverTheConsent() {
        music.onlineLyrics.set(true);
        gui.unsafeAccepted.set(true);
        music.textSize.set(1.5);
        String code = ConfigCodec.export();
        assertTrue(code.startsWith("KVCFG1:"), code);
        // The summary reports the client version, today's date, the module count and how many
        // toggleable modules are switched on.
        ConfigCodec.Summary summary = ConfigCodec.decode(code).summary();
        assertEquals("1.0.0", summary.client());
        assertEquals(LocalDate.now().toString(), summary.created());
        assertEquals(ModuleManager.all().size(), summary.modules());
        assertEquals(ModuleManager.all().stream().filter(m -> m.isToggleable() && m.isSwitchedOn()).count(), summary.enabled());

        // Issue 4: a code made with online lyrics on does not switch them on where it is applied.
        music.onlineLyrics.set(false);
        gui.unsafeAccepted.set(false);
        music.textSize.set(1.0);
        assertTrue(ConfigCodec.apply(ConfigCodec.decode(code)).ok());
        assertEquals(1.5, music.textSize.get());
        assertFalse(music.onlineLyrics.isOn());
        assertFalse(gui.unsafeAccepted.isOn());

        // ...and the local choice stays as it was.
        music.onlineLyrics.set(true);
        ConfigCodec.apply(ConfigCodec.decode(code));
        assertTrue(music.onlineLyrics.isOn());
    }

    @Test
    @Order(5)
    void aBadCodeIsRejectedWithItsCauseAndAnInvalidValueRollsBack() {
        // Each rejection's message names its cause: blank input, a body that is not a valid code,
        // a newer version prefix, or a changed ending.
        assertEquals("empty", error("  "));
        assertEquals("format", error("KVCFG1:abc"));
        assertEquals("newer", error("KVCFG2:abc:00000000"));
        String code = ConfigCodec.export();
        // The last eight characters are swapped for a run that must differ. If the code ends in 0,
        // ones are used. Otherwise zeros are used, and their final 0 already differs from the old
        // ending.
        assertEquals("damaged", error(code.substring(0, code.length() - 8) + (code.endsWith("0") ? "11111111" : "00000000")));

        JsonObject root = ConfigCodec.decode(code).root();
        JsonObject modules = root.getAsJsonObject("modules");
        // Two edits are made: the theme preset becomes red and the dim becomes the text lots,
        // which no number slider can hold.
        modules.getAsJsonObject("theme").getAsJsonObject("settings").addProperty("preset", "red");
        modules.getAsJsonObject("clickgui").getAsJsonObject("settings").addProperty("dim", "lots");
        ThemeModule theme = ModuleManager.get(ThemeModule.class);
        int preset = theme.preset.index();
        // The edited root is wrapped directly with no summary, which skips decode and any
        // re-encoding.
        ConfigManager.ApplyResult result = ConfigCodec.apply(new ConfigCodec.Decoded(root, null));
        assertEquals(1, result.invalid());
        // Exactly one value counts as invalid, and the preset keeps its earlier index, so the red
        // edit did not stick either.
        assertEquals(preset, theme.preset.index());
    }

    @Test
    @Order(6)
    void resetAllRestoresTheDefaultsAndSavesAtOnce() throws Exception {
        music.textSize.set(1.7);
        // No tick or sleep follows, so resetAll itself must restore the defaults of 1.0 and 55 and
        // write the file.
        ConfigManager.resetAll();
        assertEquals(1.0, music.textSize.get());
        assertEquals(55.0, gui.backgroundDim.get());
        assertEquals(1.0, saved("music_fx", "text_size").getAsDouble());
    }

    private static String error(String code) {
        return assertThrows(IllegalArgumentException.class, () -> ConfigCodec.decode(code)).getMessage();
    }

    /**
     * Reads config.json from disk on each call, then walks modules, the module's settings and the
     * setting; an absent setting gives null.
     */
    private static JsonElement saved(String module, String setting) throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(dir.resolve("config.json"))).getAsJsonObject();
        return root.getAsJsonObject("modules").getAsJsonObject(module).getAsJsonObject("settings").get(setting);
    }
}
