package dev.briratec.ui.clickgui;

import static dev.briratec.TestFrames.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.TestFrames;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.settings.ThemeModule;
import dev.briratec.module.impl.visuals.BlockOverlayModule;
import dev.briratec.module.impl.visuals.CrosshairModule;
import dev.briratec.ui.screen.ConfigScreen;
import dev.briratec.ui.screen.CrosshairEditorScreen;

import net.minecraft.class_332;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClickGuiTest extends ModTest {
    /** The panel at 640x360: cards and setting rows span x 220..538 (widgets) inside 210..548. */
    private static final int RIGHT = 538;

    private final ClickGuiModule options = ModuleManager.get(ClickGuiModule.class);

    @BeforeEach
    void noScreen() {
        host.client.method_1507(null);
    }

    /** Frames a tenth of a second apart, so the screens' own clocks run. */
    private static class_332 frames(int count) throws InterruptedException {
        return TestFrames.frames(host, count, 100);
    }

    private static class_332 open() throws InterruptedException {
        assertTrue(press(260));
        assertInstanceOf(ClickGuiScreen.class, host.client.field_1755);
        return frames(5);
    }

    private static void click(class_332 frame, String text) {
        TestFrames.click(host, frame, text);
    }

    /** The top of the setting row whose label is drawn. */
    private static int row(class_332 frame, String label) {
        return Math.round(at(frame, label).y() - 5.5f);
    }

    private static void ctrl(int key) {
        host.pressKey(341);
        host.pressKey(key);
        host.releaseKey(key);
        host.releaseKey(341);
    }

    /** Types the query into the header's search box (374..524 x 41..59), replacing what it held. */
    private static class_332 search(String query) throws InterruptedException {
        host.click(450, 50, 0);
        ctrl(65);
        host.type(query);
        return frames(4);
    }

    @Test
    void insertOpensThePanelWithCategoriesSearchAndSwitches() throws Exception {
        class_332 frame = open();
        click(frame, "Visuals");
        frame = frames(3);
        BlockOverlayModule overlay = ModuleManager.get(BlockOverlayModule.class);
        boolean was = overlay.isEnabled();
        host.click(527, (int) at(frame, "Block Overlay").y() + 9, 0); // the card's switch
        assertEquals(!was, overlay.isEnabled());

        click(frame, "HUD");
        frame = frames(3);
        assertTrue(frame.shown().contains("Watermark"), frame.shown());
        assertFalse(frame.shown().contains("Block Overlay"));
        host.type("overlay");
        frame = frames(2);
        assertTrue(frame.shown().contains("Search results") && frame.shown().contains("Block Overlay"), frame.shown());
        assertFalse(frame.shown().contains("Watermark"));

        host.pressKey(256); // leaves the search box
        assertInstanceOf(ClickGuiScreen.class, host.client.field_1755);
        host.pressKey(256);
        frames(3);
        assertNull(host.client.field_1755);

        host.client.method_1507(new class_408(""));
        assertFalse(press(260));
        assertInstanceOf(class_408.class, host.client.field_1755);
    }

    @Test
    void everySettingWidgetSetsItsSetting() throws Exception {
        open();
        class_332 frame = search("open key"); // the match opens the card's settings
        click(frame, "Sounds");
        assertFalse(options.sounds.isOn());
        click(frame, "Sounds");
        assertTrue(options.sounds.isOn());

        // Slider: a press sets the value at the pointer, snapped to the step; a drag past either end clamps.
        int track = row(frame, "Background dim") + 19;
        host.click(220 + 318 * 3 / 10, track, 0);
        assertEquals(25.0, options.backgroundDim.get());
        host.drag(379, track, 700, track, 0);
        assertEquals(90.0, options.backgroundDim.get());
        host.drag(379, track, 0, track, 0);
        assertEquals(0.0, options.backgroundDim.get());
        options.backgroundDim.reset();

        // Key binding: the pill listens, the next key binds, Escape cancels, the reset icon restores.
        int keyRow = row(frame, "Open key");
        host.click(RIGHT - 2, keyRow + 9, 0);
        assertTrue(frames(1).shown().contains("Press a key..."));
        host.pressKey(82);
        assertEquals(82, options.openKey.key());
        host.click(RIGHT - 2, keyRow + 9, 0);
        host.pressKey(256);
        assertEquals(82, options.openKey.key());
        assertInstanceOf(ClickGuiScreen.class, host.client.field_1755);
        assertTrue(frames(1).shown().contains("R\n"));
        host.click(RIGHT - 40 - 10, keyRow + 9, 0); // the reset icon, 16 px left of the 40 px pill

        assertEquals(260, options.openKey.key());

        // Mode: the right half of the pill cycles forward, the left half back (wrapping).
        ThemeModule theme = ModuleManager.get(ThemeModule.class);
        frame = search("theme");
        click(frame, "Theme");
        frame = frames(4);
        assertFalse(frame.shown().contains("Custom color"));
        int accentRow = row(frame, "Accent");
        host.click(RIGHT - 2, accentRow + 9, 0);
        assertEquals(1, theme.preset.index());
        host.click(RIGHT - 64, accentRow + 9, 0);
        host.click(RIGHT - 64, accentRow + 9, 0);
        assertEquals(5, theme.preset.index());

        // Colour: only shown for the custom preset; the row opens the picker (presets, square, hex box).
        frame = frames(4);
        click(frame, "Custom color");
        frame = frames(4);
        int picker = row(frame, "Custom color") + 22;
        host.click(220 + 82 + 3 * 16 + 6, picker + 6, 0);
        assertEquals(0x4E9CF5, theme.customColor.rgb());
        host.click(220 + 59, picker + 59, 0); // past the square's bottom-right corner: black
        assertEquals(0x000000, theme.customColor.rgb());
        host.click(220 + 90, picker + 44, 0);
        ctrl(65);
        host.type("#12ab3");
        assertEquals(0x000000, theme.customColor.rgb());
        host.type("4");
        assertEquals(0x12AB34, theme.customColor.rgb());
        theme.preset.reset();

        // Text: select-all, then a paste of only invalid characters empties both the box and the setting.
        BrandingModule brand = ModuleManager.get(BrandingModule.class);
        frame = search("client name");
        int box = row(frame, "Client name") + 26;
        host.click(230, box, 0);
        ctrl(65);
        host.client.field_1774.method_1455("\u00a7\u0007");
        ctrl(86);
        assertEquals("", brand.clientName.get());
        assertTrue(frames(1).texts().stream().noneMatch(t -> Math.abs(t.y() - (box - 3.5f)) < 1), "the box still shows text");
        host.type("BriraTec");
        assertEquals("BriraTec", brand.clientName.get());

        // Action: the config module's manage button opens the config screen over the panel.
        frame = search("share or import");
        ClickGuiScreen panel = (ClickGuiScreen) host.client.field_1755;
        click(frame, "Open");
        assertInstanceOf(ConfigScreen.class, host.client.field_1755);
        host.pressKey(256);
        frames(5);
        assertSame(panel, host.client.field_1755);
    }

    @Test
    void unsafeModulesStayBehindTheWarning() throws Exception {
        open();
        class_332 frame = search("freecam");
        assertFalse(frame.shown().contains("Freecam"));
        click(frame, "Unsafe");
        frame = frames(4);
        assertTrue(frame.shown().contains("Unsafe modules") && frame.shown().contains("I understand"), frame.shown());
        host.pressKey(256);
        assertFalse(frames(4).shown().contains("I understand"));
        assertInstanceOf(ClickGuiScreen.class, host.client.field_1755);
        click(frame, "Unsafe");
        click(frames(4), "Back");
        assertFalse(frames(4).shown().contains("I understand"));
        assertFalse(options.unsafeAccepted.isOn());

        click(frame, "Unsafe");
        click(frames(4), "I understand");
        assertTrue(options.unsafeAccepted.isOn());
        frame = frames(4);
        assertTrue(frame.shown().contains("Freecam") && frame.shown().contains("Fullbright"), frame.shown());
    }

    @Test
    void themeAccentColoursWhatIsDrawn() throws Exception {
        ThemeModule theme = ModuleManager.get(ThemeModule.class);
        assertEquals(0xFFF2BE4B, at(frame(1), "Tec").color());
        theme.preset.set(2);
        Thread.sleep(100);
        int fading = at(frame(1), "Tec").color();
        assertTrue(fading != 0xFFF2BE4B && fading != 0xFFEF5B5B, Integer.toHexString(fading));
        Thread.sleep(500);
        assertEquals(0xFFEF5B5B, at(frame(1), "Tec").color());
        theme.customColor.set(0x123456);
        theme.preset.set(5);
        Thread.sleep(500);
        assertEquals(0xFF123456, at(frame(1), "Tec").color());
        theme.customColor.set(0x654321);
        Thread.sleep(500);
        assertEquals(0xFF654321, at(frame(1), "Tec").color());
        theme.preset.reset();
    }

    @Test
    void optionsSetTheKeyDimSpeedAndSounds() throws Exception {
        options.openKey.set(82);
        assertFalse(press(260));
        assertTrue(press(82));
        frames(5);
        host.pressKey(82);
        frames(3);
        assertNull(host.client.field_1755);
        options.openKey.reset();

        options.backgroundDim.set(90.0);
        class_332 frame = open();
        assertEquals(0.9 * 255, dim(frame), 8); // the panel is 98 % open
        options.backgroundDim.set(0.0);
        assertEquals(0, dim(frames(1)));
        options.backgroundDim.reset();

        click(frame, "Visuals");
        int sounds = host.client.method_1483().played().size();
        click(frame, "HUD");
        assertEquals(sounds + 1, host.client.method_1483().played().size());
        options.sounds.set(false);
        click(frame, "Optimization");
        assertEquals(sounds + 1, host.client.method_1483().played().size());
        options.sounds.reset();

        // At half speed the panel is not yet open enough for a click 0.1 s in.
        options.animationSpeed.set(0.5);
        host.client.method_1507(null);
        assertTrue(press(260));
        frames(2);
        host.click(130, 185, 0); // the Settings row, rows 25 px apart from 42 px below the panel's top
        assertFalse(frames(3).shown().contains("Click GUI"));
        host.click(130, 185, 0);
        assertTrue(frames(3).shown().contains("Click GUI"));
        options.animationSpeed.reset();
    }

    /** The alpha of the panel's full-screen dim. */
    private static int dim(class_332 frame) {
        return frame.fills().stream().filter(f -> f.x2() == 640 && f.y2() == 360).findFirst().orElseThrow().color() >>> 24;
    }

    /** The value a slider row draws right-aligned, 2 px above its label. */
    private static class_332.Text value(class_332 frame, class_332.Text label) {
        return frame.texts().stream().filter(t -> Math.abs(t.y() - label.y() + 2) < 0.01 && t.x() > label.x()).findFirst().orElseThrow();
    }

    private static String grid() throws InterruptedException {
        class_332 frame = frames(1);
        return value(frame, at(frame, "Grid size")).text();
    }

    @Test
    void gridSizeSliderSnapsFromItsMinimumToOddSizes() throws Exception {
        open();
        class_332 frame = search("crosshair editor");
        click(frame, "Open");
        assertInstanceOf(CrosshairEditorScreen.class, host.client.field_1755);
        frame = frames(5);
        class_332.Text label = at(frame, "Grid size");
        float x = label.x(), w = value(frame, label).x() + 12 - x; // the value "15" ends the row
        int track = Math.round(label.y() + 14);
        host.click((int) (x + w / 2), track, 0);
        assertEquals("19", grid());
        assertEquals(19, ModuleManager.get(CrosshairModule.class).activeCrosshair().size());
        host.drag((int) (x + w / 2), track, (int) (x + w * 0.3f), track, 0);
        assertEquals("13", grid());
        host.drag((int) (x + w / 2), track, (int) (x + w + 50), track, 0);
        assertEquals("31", grid());
        host.drag((int) (x + w / 2), track, (int) (x - 50), track, 0);
        assertEquals("5", grid());
    }
}
