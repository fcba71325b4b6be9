/*
 * A second mod user sends marker packets that the host's server passes on to this client. Frames
 * drawn 50 ms apart then show each marker's sound, label, position and expiry. The second test
 * checks that markers arriving while sharing is off are dropped, and that switching the module off
 * and on clears the markers shown.
 */
package dev.briratec.marker;

import static dev.briratec.TestFrames.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MarkersModule;
import dev.briratec.net.BriraTecProtocol;

import net.minecraft.class_1109;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** Markers other mod users place reach this client through the server, show, and expire. */
class MarkersTest extends ModTest {
    /**
     * Writes x, y and z as doubles, then the colour as an int, in the order the marker packet is
     * read.
     */
    static void placeMarker(ModUser user, double x, double y, double z, int rgb) {
        user.send(BriraTecProtocol.MARKER, marker -> {
            marker.writeDouble(x);
            marker.writeDouble(y);
            marker.writeDouble(z);
            marker.writeInt(rgb);
        });
    }

    static class_332 frames(int millis) {
        return framesFor(millis, 50);
    }

    @Test
    void anotherUsersMarkerShowsWithOwnerAndDistanceThenExpires() {
        // A two-second life lets the last check see the marker go.
        ModuleManager.get(MarkersModule.class).duration.set(2.0);
        frame(1);
        ModUser bob = modUser("Bob", 5.5, 5.5, BriraTecProtocol.Profile.NONE);
        // Placed 10 blocks along z from the player, so the label reads 10m.
        placeMarker(bob, 0.5, 64, 10.5, 0x4E9CF5);
        host.ticks(1);
        // One tick is enough for the arrival ping at pitch 1.25.
        assertTrue(host.client.method_1483().played().stream().anyMatch(sound -> sound instanceof class_1109 ping && ping.pitch() == 1.25F));
        class_332 frame = frames(300);
        String shown = frame.shown();
        assertTrue(shown.contains("!\n10m\nBob\n"), shown);
        class_332.Text owner = text(frame, "Bob");
        // The colour is sent without alpha but drawn fully opaque.
        assertEquals(0xFF4E9CF5, owner.color());
        // Straight ahead of the player.
        assertEquals(320, owner.x() + 9, 2);
        // 300 ms plus 1900 ms passes the two-second life.
        assertFalse(frames(1900).shown().contains("Bob"), "expired after two seconds");
    }

    @Test
    void markersAreIgnoredWhileNotSharedAndClearedWhenDisabled() throws InterruptedException {
        MarkersModule markers = ModuleManager.get(MarkersModule.class);
        frame(1);
        ModUser cleo = modUser("Cleo", -5.5, 5.5, BriraTecProtocol.Profile.NONE);
        markers.shared.set(false);
        placeMarker(cleo, 0.5, 64, 10.5, 0xEF5B5B);
        // A marker sent while sharing is off is dropped, not kept until sharing resumes.
        assertFalse(frames(300).shown().contains("Cleo"));
        markers.shared.set(true);
        Thread.sleep(400);
        placeMarker(cleo, 0.5, 64, 10.5, 0xEF5B5B);
        assertTrue(frames(300).shown().contains("Cleo"));
        markers.setEnabled(false);
        markers.setEnabled(true);
        // Switching the module off and on removes the shown marker at once.
        assertFalse(frames(100).shown().contains("Cleo"));
    }
}
