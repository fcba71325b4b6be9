/*
 * Tests the HUD elements on ModTest's shared host and player. Each test sets player state, draws
 * frames long enough for the element's fade, and reads the drawn texts and items with their
 * positions. The positions assume a 640 by 360 screen, so x 320 is the centre and y 360 is the
 * bottom edge. Each test puts back the armour, held items, position and extra players it changed,
 * because later tests share that world.
 */
package dev.briratec.hud;

import static dev.briratec.TestFrames.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.hud.impl.CoordinatesHud;
import dev.briratec.hud.impl.NearHud;
import dev.briratec.module.ModuleManager;

import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

class HudTest extends ModTest {
    /** Frames 40 ms apart for about the given time, so the elements' fades run; the last frame comes back. */
    static class_332 frames(int millis) {
        return framesFor(millis, 40);
    }

    /**
     * Turns each drawn item into its item id string, such as minecraft:bow, in the order drawn.
     */
    static List<String> items(class_332 frame) {
        return frame.items().stream().map(item -> item.stack().method_7909().toString()).toList();
    }

    /**
     * Fires the attack callback as the local player with the main hand, so the target element sees
     * a hit; the last argument is null.
     */
    static void attack(net.minecraft.class_1297 entity) {
        AttackEntityCallback.EVENT.invoker().interact(host.player, host.world, class_1268.field_5808, entity, null);
    }

    @Test
    void watermarkShowsNameLatencyAndFrameRateCentred() {
        // Pinning the frame rate makes the row read 144 whatever the host counts.
        host.client.currentFps = 144;
        class_332 frame = frames(200);
        List<String> row = frame.texts().stream().map(class_332.Text::text).toList();
        // The seven pieces are separate texts, drawn in this order starting at the name.
        assertEquals(List.of("Brira", "Tec", ".cc", "20", " ms", "144", " FPS"), row.subList(row.indexOf("Brira"), row.indexOf("Brira") + 7));
        // The panel (7 padding, 16 logo slot before the name, 7 padding after the unit) is centred.
        float left = text(frame, "Brira").x() - 23;
        float right = text(frame, " FPS").x() + host.client.field_1772.method_1727(" FPS") + 7;
        // Centred means equal margins: a panel from 200 to 440 gives a left of 200, and 640 - 440
        // is also 200.
        assertEquals(640 - right, left, 0.01);
    }

    @Test
    void armourShowsWornPiecesHelmetFirstAndStepsAroundTheOffhand() {
        // Only the two end slots are filled. The empty middle slots draw nothing, so two items
        // come back.
        host.player.method_31548().field_7548.set(0, new class_1799(class_1802.field_8285));
        host.player.method_31548().field_7548.set(3, new class_1799(class_1802.field_8805));
        class_332 frame = frames(200);
        assertEquals(List.of("minecraft:diamond_helmet", "minecraft:diamond_boots"), items(frame));
        float x = frame.items().get(0).x();
        // Past 411 counts as right of the hotbar, measured from the centre.
        assertTrue(x > 320 + 91, "right of the hotbar: " + x);
        // A left-handed player's offhand slot sits right of the hotbar.
        host.player.offHand = new class_1799(class_1802.field_8547);
        host.player.mainArm = class_1306.field_6182;
        // With the offhand on that side, the first piece moves 29 to the right, so a piece at 420
        // would move to 449.
        assertEquals(x + 29, frames(80).items().get(0).x(), 0.01);
        // Put back so later tests see an empty offhand, a right-handed player and no armour.
        host.player.offHand = class_1799.field_8037;
        host.player.mainArm = class_1306.field_6183;
        host.player.method_31548().field_7548.set(0, class_1799.field_8037);
        host.player.method_31548().field_7548.set(3, class_1799.field_8037);
    }

    @Test
    void targetShowsTheLastHitPlayerUntilOutOfRange() {
        class_742 alex = host.addPlayer("Alex", 0.5, 64, 3.5, null);
        // A non-player living entity with 20 health, hit first to show that the element ignores
        // it.
        class_1309 zombie = new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), host.world, 20.0F);
        zombie.method_5808(1.5, 64, 2.5, 0, 0);
        host.world.addEntity(zombie);
        attack(zombie);
        assertFalse(frames(200).shown().contains(" HP"), "players only");
        alex.health = 15;
        attack(alex);
        class_332 frame = frames(200);
        // A health of 15 shows as 15.0 on the same row as the name.
        assertEquals(text(frame, "Alex").y(), text(frame, "15.0").y());
        assertTrue(frame.shown().contains(" HP"));
        // Moving Alex to z 70 takes him out of range, and 600 ms gives the element time to fade.
        alex.method_5808(0.5, 64, 70, 0, 0);
        assertFalse(frames(600).shown().contains("Alex"));
        // Removed so the nearby list in other tests does not count Alex.
        host.world.removeEntity(alex);
    }

    @Test
    void useProgressShowsTheItemInUseAboveTheHotbar() {
        host.player.activeItem = new class_1799(class_1802.field_8102);
        host.player.itemUseTime = 10;
        class_332.Item bow = frames(200).items().get(0);
        assertEquals("minecraft:bow", bow.stack().method_7909().toString());
        assertEquals(320, bow.x(), 8);
        assertTrue(bow.y() < 360 - 64 && bow.y() > 360 - 100, "above the hotbar: " + bow.y());
        host.player.activeItem = class_1799.field_8037;
        // 800 ms after the use ends, the element has faded and draws no item.
        assertTrue(frames(800).items().isEmpty());
        // A loaded crossbow is held up but not charging: no ring.
        class_1799 crossbow = new class_1799(new class_1764("minecraft:crossbow"));
        crossbow.charged = true;
        host.player.activeItem = crossbow;
        assertTrue(frames(200).items().isEmpty());
        host.player.activeItem = class_1799.field_8037;
    }

    @Test
    void coordinatesShowFlooredOrOneDecimal() {
        CoordinatesHud coordinates = ModuleManager.get(CoordinatesHud.class);
        coordinates.setEnabled(true);
        // The values are floored, not truncated: -3.7 shows as -4 where truncation would give -3,
        // and 70.2 and 12.4 give 70 and 12.
        host.player.method_5814(-3.7, 70.2, 12.4);
        String shown = frames(200).shown();
        assertTrue(shown.contains("X\n-4\nY\n70\nZ\n12\n"), shown);
        coordinates.decimals.set(true);
        shown = frames(80).shown();
        assertTrue(shown.contains("X\n-3.7\nY\n70.2\nZ\n12.4\n"), shown);
        coordinates.setEnabled(false);
        // Back to 0.5, 64, 0.5, the spot other tests measure distances from.
        host.player.method_5814(0.5, 64, 0.5);
    }

    @Test
    void nearbyListsTheClosestPlayersWithDistanceAndDirection() {
        NearHud near = ModuleManager.get(NearHud.class);
        near.setEnabled(true);
        // From the player at 0.5, 64, 0.5, Ahead is 10 blocks along z and East is 3 along x. The
        // spectator is left out, and Far, 100 away, is out of range.
        class_742 ahead = host.addPlayer("Ahead", 0.5, 64, 10.5, null);
        class_742 east = host.addPlayer("East", 3.5, 64, 0.5, null);
        class_742 spectator = host.addPlayer("Watcher", 1.5, 64, 1.5, null);
        spectator.spectator = true;
        class_742 far = host.addPlayer("Far", 0.5, 64, 100.5, null);
        class_332 frame = frames(200);
        String shown = frame.shown();
        // Closest first, so East at 3m comes before Ahead at 10m, and the count is 2.
        assertTrue(shown.contains("Nearby (2)\nEast\n❤\n20\n3m\n▲\nAhead\n❤\n20\n10m\n▲\n"), shown);
        // Facing south, a player due east is on the left: the arrow turns a quarter to the left.
        List<class_332.Text> arrows = frame.texts().stream().filter(t -> t.text().equals("▲")).toList();
        assertEquals(147 - 4, arrows.get(0).x(), 0.01);
        assertEquals(147 - 3, arrows.get(1).x(), 0.01);
        near.maxPlayers.set(1.0);
        shown = frames(80).shown();
        // A limit of one keeps only the closest player, East.
        assertTrue(shown.contains("Nearby (1)") && !shown.contains("Ahead"), shown);
        near.setEnabled(false);
        for (class_742 player : List.of(ahead, east, spectator, far)) host.world.removeEntity(player);
    }
}
