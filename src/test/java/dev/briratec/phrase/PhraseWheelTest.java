/*
 * Drives the phrase wheel through key presses, clicks and timed frames. In edit mode a click on a
 * slice opens a picker built from phrases.json, and choosing a phrase stores it in slot 0 and in
 * the saved config. In game, holding V, pointing at that slice and releasing plays the phrase's
 * sound and relays it to a nearby mod user. pressV marks the key held before dispatching it, and
 * frames spaces frames 30 ms apart so the clock-driven animation advances. The second test shows
 * that a short tap keeps the wheel open until V comes again, and that a held release over the
 * centre plays nothing.
 */
package dev.briratec.phrase;

import static dev.briratec.TestFrames.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.briratec.ModTest;
import dev.briratec.TestFrames;
import dev.briratec.config.ConfigManager;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.PhraseWheelModule;
import dev.briratec.net.BriraTecProtocol;
import dev.briratec.ui.screen.PhraseWheelScreen;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1106;
import net.minecraft.class_332;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;

class PhraseWheelTest extends ModTest {
    /**
     * 86 is the GLFW key code for V. CX and CY are the wheel's centre in click and mouse
     * coordinates, and 56 above it lands on the slice for slot 0.
     */
    static final int V = 86, CX = 320, CY = 180;

    /** V goes down in game: the keyboard hook's toggle-key dispatch. */
    static void pressV() {
        // The key is marked pressed before dispatch, so the wheel can tell a hold from a tap
        // through the key's state.
        class_3675.setPressed(V, true);
        press(V);
    }

    /** Frames a little apart, as the wheel animates by the clock. */
    static class_332 frames(int count) throws InterruptedException {
        return TestFrames.frames(host, count, 30);
    }

    @Test
    void editsASlotFromPhrasesJsonThenSaysItToNearbyUsersOnRelease() throws Exception {
        ModUser friend = modUser("Friend", 3.5, 0.5, BriraTecProtocol.Profile.NONE);

        // Edit mode (the module's action in the ClickGUI): a click on a slice opens the picker.
        ModuleManager.get(PhraseWheelModule.class).edit.run();
        frames(1);
        host.click(CX, CY - 56, 0);
        class_332 frame = frames(3);
        List<String> names = new ArrayList<>();
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/briratec/phrases.json"), StandardCharsets.UTF_8)) {
            for (JsonElement p : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("phrases")) names.add(p.getAsJsonObject().get("name").getAsString());
        }
        String shown = frame.shown();
        // The picker lists "Empty" first, then every phrase name in phrases.json order, one per
        // line.
        assertTrue(shown.contains("Empty\n" + String.join("\n", names) + "\n"), shown);
        class_332.Text gg = text(frame, "GG");
        // Two is added to y so the click lands inside the "GG" text line rather than on its top
        // edge.
        host.click((int) gg.x(), (int) gg.y() + 2, 0);
        assertEquals("gg", ModuleManager.get(PhraseWheelModule.class).slot(0));
        ConfigManager.saveIfDirty();
        assertTrue(Files.readString(runDir.resolve("config/briratec/config.json")).replaceAll("\\s", "")
                .contains("\"slots\":[\"gg\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]"));
        // 256 is the GLFW key code for Escape. The 20 frames that follow let the closing animation
        // finish before the screen is checked.
        host.pressKey(256);
        frames(20);
        assertNull(host.client.field_1755);

        // In game: hold V, point at the slice, let go.
        pressV();
        assertInstanceOf(PhraseWheelScreen.class, host.client.field_1755);
        host.mouseX = CX;
        host.mouseY = CY - 56;
        assertTrue(frames(2).shown().contains("GG"));
        host.releaseKey(V);
        frames(1);
        host.tick();
        // The last sound played must be the chosen phrase's sound.
        class_1106 sound = (class_1106) host.client.method_1483().played().get(host.client.method_1483().played().size() - 1);
        assertEquals("briratec:phrase.gg", sound.sound().id().toString());
        // Each relayed payload is read as speaker UUID, then phrase id, which shows the friend
        // heard "gg" from the local player.
        List<String> heard = friend.on(BriraTecProtocol.PHRASE_PLAY).stream().map(buf -> buf.method_10790() + " " + buf.method_10800(48)).toList();
        assertEquals(List.of(host.player.method_5667() + " gg"), heard);
        frames(20);
        assertNull(host.client.field_1755);
    }

    @Test
    void aTapKeepsTheWheelOpenUntilVAgainAndAHeldReleaseOverNothingSaysNothing() throws Exception {
        // Sounds played so far are counted so the end of the test can check that nothing new
        // played.
        int played = host.client.method_1483().played().size();
        // The pointer rests on the centre, over no slice.
        host.mouseX = CX;
        host.mouseY = CY;
        pressV();
        frames(1);
        host.releaseKey(V);
        frames(3);
        assertInstanceOf(PhraseWheelScreen.class, host.client.field_1755);
        // Pressing V a second time closes the wheel that the tap left open.
        host.pressKey(V);
        host.releaseKey(V);
        frames(20);
        assertNull(host.client.field_1755);

        pressV();
        // Ten frames make this a hold rather than a tap, so releasing closes the wheel. Over the
        // centre it says nothing.
        frames(10);
        host.releaseKey(V);
        frames(20);
        assertNull(host.client.field_1755);
        assertEquals(played, host.client.method_1483().played().size());
    }
}
