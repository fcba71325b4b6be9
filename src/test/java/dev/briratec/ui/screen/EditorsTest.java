/*
 * Exercises the crosshair editor, the HUD editor and the X-ray block filter through simulated
 * clicks, keys, drags and scrolls at fixed coordinates of a 640x360 screen, then checks the
 * modules' state. Helpers draw a fresh frame to find a label, click just inside it, and read back
 * the frame's text. keys presses every key before releasing any, which allows modifier
 * combinations. The afterEach hook closes whatever screen a test left open.
 */
package dev.briratec.ui.screen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.TestFrames;
import dev.briratec.crosshair.CrosshairData;
import dev.briratec.hud.hands.HandTransform;
import dev.briratec.hud.impl.WatermarkHud;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.XRayModule;
import dev.briratec.module.impl.visuals.CrosshairModule;
import dev.briratec.module.impl.visuals.HandPositionModule;
import dev.briratec.ui.Theme;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import net.minecraft.class_1306;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorsTest extends ModTest {
    /**
     * One CrosshairModule is shared by every test, so crosshairs and templates made in one test
     * stay in its lists.
     */
    static final CrosshairModule CROSSHAIRS = ModuleManager.get(CrosshairModule.class);

    @AfterEach
    void closeScreen() {
        // Closing the screen after each test keeps the next one from starting inside an editor.
        host.client.method_1507(null);
    }

    /** Frames a little apart, as the editors animate by the clock. */
    static class_332 frames(int count) throws InterruptedException {
        return TestFrames.frames(host, count, 25);
    }

    /** A label the frame shows (the last drawn when it shows twice). */
    static class_332.Text text(class_332 frame, String label) {
        // reduce keeps the last match, so a label drawn twice resolves to the later drawing. A
        // missing label fails with the whole frame's text in the message.
        return frame.texts().stream().filter(t -> t.text().equals(label))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError(label + " in " + frame.shown()));
    }

    static void click(String label, int button) throws InterruptedException {
        // Draws a new frame first so that the label's position reflects the current layout, then
        // clicks 2 px inside its top-left corner.
        class_332.Text text = text(frames(1), label);
        host.click((int) text.x() + 2, (int) text.y() + 2, button);
    }

    /** What a frame shows, its wrapped lines joined. */
    static String shown() throws InterruptedException {
        return frames(1).shown().replace('\n', ' ');
    }

    static void keys(int... keys) {
        // Every key is held before any is released, so keys(341, 65) acts as a chord, for example
        // ctrl+A.
        for (int key : keys) host.pressKey(key);
        for (int key : keys) host.releaseKey(key);
    }

    /** The centre of a cell of the editor's 15-cell canvas: 13px cells from (207, 66). */
    static void cell(int x, int y, int button) {
        // For example, cell(7, 7) clicks (207 + 91 + 6, 66 + 91 + 6) = (304, 163).
        host.click(207 + 13 * x + 6, 66 + 13 * y + 6, button);
    }

    static CrosshairData last() {
        List<CrosshairData> list = CROSSHAIRS.crosshairs();
        // The tests rely on a new crosshair being appended, so the last entry is the one just
        // made.
        return list.get(list.size() - 1);
    }

    @Test
    void drawsANewCrosshairAndPutsItInUse() throws Exception {
        CROSSHAIRS.openEditor.run();
        frames(20);
        host.click(480, 50, 0); // the white swatch
        click("New", 0);
        keys(341, 65); // ctrl+A, then the name
        host.type("Mine");
        keys(257);
        CrosshairData mine = last();
        assertEquals("Mine", mine.name);

        cell(7, 7, 0);
        // Drags from cell (7, 2) to (7, 4); the check on (7, 3) shows that the cells passed over
        // are painted too.
        host.drag(207 + 13 * 7 + 6, 66 + 13 * 2 + 6, 207 + 13 * 7 + 6, 66 + 13 * 4 + 6, 0);
        assertEquals(0xFFFFFFFF, mine.get(7, 7));
        assertEquals(0xFFFFFFFF, mine.get(7, 3));
        cell(7, 7, 1);
        assertEquals(0, mine.get(7, 7));
        // There are three edits: paint (7, 7), the drag, then the erase. Undo reverts the erase
        // and Redo repeats it. The next Undo reverts the erase again, and the one after that
        // reverts the drag, which clears (7, 3) while (7, 7) stays painted.
        keys(341, 90); // ctrl+Z
        assertEquals(0xFFFFFFFF, mine.get(7, 7));
        click("Redo", 0);
        assertEquals(0, mine.get(7, 7));
        click("Undo", 0);
        click("Undo", 0);
        assertEquals(0, mine.get(7, 3));
        assertEquals(0xFFFFFFFF, mine.get(7, 7));

        click("Off", 1); // mirror: back to both
        cell(2, 5, 0);
        // The mirror of (2, 5) on the 15-cell canvas is (14 - 2, 14 - 5) = (12, 9).
        assertEquals(0xFFFFFFFF, mine.get(12, 9));

        click("Outline", 0);
        assertTrue(mine.outline);
        click("Preview", 0);
        // Preview makes the module render this crosshair, and Use below makes it the active one.
        assertEquals(mine, CROSSHAIRS.rendered());
        keys(32);
        click("Use", 0);
        assertEquals(mine, CROSSHAIRS.activeCrosshair());
        keys(256);
        frames(20);
        assertNull(host.client.field_1755);
    }

    @Test
    void templatesAndCodesMakeCrosshairsAndBadCodesSayWhy() throws Exception {
        CROSSHAIRS.openEditor.run();
        frames(20);
        click("New", 0);
        host.click(538, 50, 0); // the red swatch
        // The dot template is applied in the red picked just before: one red pixel at (7, 6), with
        // its neighbour (6, 6) left empty.
        host.click(214, 314, 0); // the dot template
        CrosshairData dot = last();
        assertEquals(0xFFFF4040, dot.get(7, 6));
        assertEquals(0, dot.get(6, 6));
        assertEquals(1, dot.shape);

        // The scroll moves the template strip to its end, where the tile that saves the current
        // crosshair sits.
        host.scroll(300, 314, -1); // the strip's end, with the save tile
        frames(20);
        click("+", 0);
        assertEquals(dot.toJson(), CROSSHAIRS.userTemplates().get(0).toJson());
        // A right click on the saved tile removes it again.
        host.click(434, 314, 1); // its tile, the eighth, with the strip scrolled 20px
        assertTrue(CROSSHAIRS.userTemplates().isEmpty());

        click("Export", 0);
        // Export leaves the code in field_1774, where it is read back here. Import below takes it
        // from there and appends a copy with the same JSON.
        String code = host.client.field_1774.method_1460();
        assertTrue(code.startsWith("KVCH1:"), code);
        click("Import", 0);
        assertEquals(dot.toJson(), last().toJson());
        assertTrue(shown().contains("Imported New crosshair"));
        // Builds a code that decodes but holds a crosshair that is rejected: deflated JSON with
        // size 4 and no pixels, URL-safe Base64, behind the same prefix. copyOf trims the 64-byte
        // buffer to the length deflate wrote.
        Deflater deflater = new Deflater();
        deflater.setInput("{\"size\":4,\"pixels\":[]}".getBytes());
        deflater.finish();
        byte[] bytes = new byte[64];
        String invalid = "KVCH1:" + Base64.getUrlEncoder().encodeToString(Arrays.copyOf(bytes, deflater.deflate(bytes)));
        // Each pair is a clipboard value and the message its import must show. The cases are bad
        // characters, a code cut short by four characters, 16,400 characters, and the invalid
        // crosshair built above. The count check proves that nothing is added.
        for (String[] bad : new String[][] {{"KVCH1:%%", "That is not a crosshair code"},
                {code.substring(0, code.length() - 4), "That is not a crosshair code"},
                {"KVCH1:" + "A".repeat(16_400), "The code is too long"},
                {invalid, "The crosshair in this code is invalid"}}) {
            host.client.field_1774.method_1455(bad[0]);
            int count = CROSSHAIRS.crosshairs().size();
            click("Import", 0);
            assertEquals(count, CROSSHAIRS.crosshairs().size());
            assertTrue(shown().contains(bad[1]), bad[0]);
        }
    }

    @Test
    void renamesDuplicatesAndDeletesOnlyOnASecondClick() throws Exception {
        CROSSHAIRS.openEditor.run();
        frames(20);
        click("New", 0);
        // Without select-all, the typing is appended to the default name; the assertion shows that
        // the first typed character is not kept.
        host.type("\u00a7c!");
        keys(257);
        CrosshairData made = last();
        assertEquals("New crosshairc!", made.name);
        click("Rename", 0);
        keys(341, 65);
        host.type("Ring");
        keys(257);
        assertEquals("Ring", made.name);
        click("Duplicat", 0); // clipped to the button
        // Duplicating "Ring" adds a copy named "Ring 2" at the end of the list.
        assertEquals("Ring 2", last().name);

        int count = CROSSHAIRS.crosshairs().size();
        // The first Delete only arms the button, and a click elsewhere disarms it. Only Delete
        // followed by "Sure?" removes the selected duplicate, which leaves made last again.
        click("Delete", 0);
        click("Tools", 0); // elsewhere: disarms
        click("Delete", 0);
        assertEquals(count, CROSSHAIRS.crosshairs().size());
        click("Sure?", 0);
        assertEquals(count - 1, CROSSHAIRS.crosshairs().size());
        assertEquals(made, last());
        assertTrue(shown().contains("Ring"));
    }

    static final WatermarkHud WATERMARK = ModuleManager.get(WatermarkHud.class);

    static void openHudEditor() throws InterruptedException {
        // Resetting the position makes every drag start from the watermark's default place.
        WATERMARK.position().reset();
        host.client.method_1507(new class_408(""));
        click("Edit HUD", 0);
        assertInstanceOf(HudEditorScreen.class, host.client.field_1755);
        frames(10);
    }

    /** Drags the watermark by its logo's top-left corner to the point. */
    static void dragWatermark(int x, int y) {
        float[] b = WATERMARK.lastBounds();
        // Grabs 8 px right and 5 px down from the bounds' corner, and drops at the same offset
        // from the target, so the corner lands on (x, y) before any snapping.
        host.drag((int) b[0] + 8, (int) b[1] + 5, x + 8, y + 5, 0);
    }

    @Test
    void chatButtonOpensTheHudEditorWhereAnElementIsDraggedOnTheGridAndStaysThere() throws Exception {
        openHudEditor();
        dragWatermark(93, 97);
        frames(1);
        // A drop at (93, 97) snaps to (92, 96) on the grid; the last two values are the width 196
        // and the height 18.
        assertArrayEquals(new float[] {92, 96, 196, 18}, WATERMARK.lastBounds(), 1e-3f);
        click("Done", 0);
        assertNull(host.client.field_1755);
        class_332.Text brira = text(frames(1), "Brira");
        // After the editor closes, the HUD draws "Brira" at the saved spot, 23 px right of and 5.5
        // px below the corner.
        assertEquals(92 + 23, brira.x(), 1e-3f);
        assertEquals(96 + 5.5f, brira.y(), 1e-3f);
    }

    @Test
    void centreSnapBeatsTheGridFreeModeDoesNotSnapAndResetsRestoreElementsAndHands() throws Exception {
        openHudEditor();
        dragWatermark(225, 50);
        frames(1);
        // The drop at (225, 50) snaps x to 222, because 222 + 196 / 2 = 320 is the screen's
        // centre; y still follows the grid.
        assertArrayEquals(new float[] {222, 52}, Arrays.copyOf(WATERMARK.lastBounds(), 2), 1e-3f);
        click("Free", 0);
        dragWatermark(225, 50);
        frames(1);
        assertArrayEquals(new float[] {225, 50}, Arrays.copyOf(WATERMARK.lastBounds(), 2), 1e-3f);
        click("Grid", 0);
        host.scroll(400, 66, 1); // on the watermark, clear of the target element
        frames(1);
        assertTrue(shown().contains("Watermark x1.06"), shown());
        // Scaling keeps the centre where the free drag put it: 225 + 196 / 2 = 323.
        assertEquals(225 + 98, WATERMARK.lastBounds()[0] + WATERMARK.lastBounds()[2] / 2, 0.01f);

        HandPositionModule hands = ModuleManager.get(HandPositionModule.class);
        HandTransform right = hands.current(class_1306.field_6183);
        // The right hand sits at (520, 366), just under the bottom edge; its label follows the drag.
        float labelX = text(frames(1), "Right hand").x();
        // The drag moves the hand and its label 20 px left, which the label's x confirms.
        host.drag(520, 350, 500, 330, 0);
        assertEquals(labelX - 20, text(frames(1), "Right hand").x(), 0.01f);
        assertTrue(right.x() < 0 && right.y() > 0);
        host.scroll(505, 345, 1);
        assertEquals(1.06f, right.scale(), 1e-6f);
        // While key 340 is set as pressed, the same scroll changes z by 0.04 instead of the scale.
        class_3675.setPressed(340, true);
        host.scroll(505, 345, 1);
        class_3675.setPressed(340, false);
        assertEquals(0.04f, right.z(), 1e-6f);

        click("Reset all", 0);
        assertTrue(right.isDefault());
        assertFalse(WATERMARK.position().isModified());
    }

    static final XRayModule XRAY = ModuleManager.get(XRayModule.class);

    static class_2248 block(String id) {
        // Looks the block up by its identifier string.
        return class_7923.field_41175.method_10223(class_2960.method_12829(id));
    }

    @Test
    void xrayFilterSearchesMarksRecoloursUnmarksAndRestoresThePreset() throws Exception {
        XRAY.filter.run();
        frames(15);
        click("Clear all", 0);
        assertTrue(XRAY.blocks().isEmpty());
        host.type("iron");
        String shown = shown();
        assertTrue(shown.contains("block.minecraft.iron_ore") && shown.contains("deepslate_iron"), shown);
        assertFalse(shown.contains("gold"), shown);

        class_2248 iron = block("minecraft:iron_ore");
        click("block.minecraft.iron_ore", 0);
        // Marking stores the block with the theme accent as RGB, its alpha byte masked off.
        assertEquals(Map.of(iron, Theme.accent() & 0xFFFFFF), XRAY.blocks());
        class_332 frame = frames(1);
        assertEquals(96, text(frame, "block.minecraft.iron_ore").y()); // marked blocks come first
        // The row's colour is drawn as a label starting with "#"; clicking it opens the colour
        // picker.
        click(frame.texts().stream().filter(t -> t.text().startsWith("#")).findFirst().orElseThrow().text(), 0);
        class_332.Text hex = text(frames(10), "HEX");
        // The swatch is found by its offset from the HEX label, 38 px right and 18 px up.
        host.click((int) hex.x() + 38, (int) hex.y() - 18, 0); // the third preset swatch
        assertEquals(0x3FD27A, XRAY.blocks().get(iron));
        // A second left click on a marked block unmarks it.
        click("block.minecraft.iron_ore", 0);
        assertTrue(XRAY.blocks().isEmpty());

        click("Add ore preset", 0);
        assertEquals(15, XRAY.blocks().size());
        assertTrue(shown().contains("15 blocks highlighted"));
        keys(256);
        keys(256);
        frames(20);
        assertNull(host.client.field_1755);
    }

    @Test
    void xraySearchMatchesIdsAndARightClickOnlyEverUnmarks() throws Exception {
        XRAY.filter.run();
        frames(15);
        click("Add ore preset", 0);
        // The query is matched against block ids, so only gold_ore is listed, not its nether or
        // deepslate variants.
        host.type("minecraft:gold");
        String shown = shown();
        assertTrue(shown.contains("block.minecraft.gold_ore") && !shown.contains("nether") && !shown.contains("deepslate"), shown);
        // The block is marked by the preset. The first right click unmarks it, and the second does
        // not mark it again.
        click("block.minecraft.gold_ore", 1);
        click("block.minecraft.gold_ore", 1);
        assertFalse(XRAY.blocks().containsKey(block("minecraft:gold_ore")));
        assertTrue(shown().contains("Not highlighted"));
    }
}
