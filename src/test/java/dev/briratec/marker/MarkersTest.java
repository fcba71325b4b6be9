package dev.briratec.marker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MarkersModule;
import dev.briratec.net.BriraTecProtocol;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** Markers other mod users place reach this client through the server, show, and expire. */
class MarkersTest extends ModTest {
    /** Another player whose client runs the mod: on the server, with their profile sent. */
    static class_3222 modUser(String name, double x, double z) {
        host.addPlayer(name, x, 64, z, new class_3244.Connection() {
            @Override
            public boolean canReceive(class_2960 channel) {
                return true;
            }

            @Override
            public void deliver(class_2960 channel, class_2540 buf) {
            }
        });
        class_3222 user = host.server.method_3760().method_14571().stream()
                .filter(player -> player.profile().getName().equals(name)).findFirst().orElseThrow();
        class_2540 profile = PacketByteBufs.create();
        BriraTecProtocol.Profile.NONE.write(profile);
        ServerPlayNetworking.receive(user, BriraTecProtocol.PROFILE, profile);
        return user;
    }

    static void placeMarker(class_3222 user, double x, double y, double z, int rgb) {
        class_2540 marker = PacketByteBufs.create();
        marker.writeDouble(x);
        marker.writeDouble(y);
        marker.writeDouble(z);
        marker.writeInt(rgb);
        ServerPlayNetworking.receive(user, BriraTecProtocol.MARKER, marker);
    }

    static class_332 frames(int millis) {
        class_332 last = null;
        for (int waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            last = frame(1);
        }
        return last;
    }

    @Test
    void anotherUsersMarkerShowsWithOwnerAndDistanceThenExpires() {
        ModuleManager.get(MarkersModule.class).duration.set(2.0);
        frame(1);
        class_3222 bob = modUser("Bob", 5.5, 5.5);
        placeMarker(bob, 0.5, 64, 10.5, 0x4E9CF5);
        host.ticks(1);
        assertTrue(host.client.method_1483().played().stream().anyMatch(sound -> sound instanceof class_1109 ping && ping.pitch() == 1.25F));
        class_332 frame = frames(300);
        String shown = frame.shown();
        assertTrue(shown.contains("!\n10m\nBob\n"), shown);
        class_332.Text owner = frame.texts().stream().filter(t -> t.text().equals("Bob")).findFirst().orElseThrow();
        assertEquals(0xFF4E9CF5, owner.color());
        // Straight ahead of the player.
        assertEquals(320, owner.x() + 9, 2);
        assertFalse(frames(1900).shown().contains("Bob"), "expired after two seconds");
    }

    @Test
    void markersAreIgnoredWhileNotSharedAndClearedWhenDisabled() throws InterruptedException {
        MarkersModule markers = ModuleManager.get(MarkersModule.class);
        frame(1);
        class_3222 cleo = modUser("Cleo", -5.5, 5.5);
        markers.shared.set(false);
        placeMarker(cleo, 0.5, 64, 10.5, 0xEF5B5B);
        assertFalse(frames(300).shown().contains("Cleo"));
        markers.shared.set(true);
        Thread.sleep(400);
        placeMarker(cleo, 0.5, 64, 10.5, 0xEF5B5B);
        assertTrue(frames(300).shown().contains("Cleo"));
        markers.setEnabled(false);
        markers.setEnabled(true);
        assertFalse(frames(100).shown().contains("Cleo"));
    }
}
