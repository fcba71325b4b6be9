/*
 * Runs the mod's server side and its client presence against simulated players who run the mod
 * (ModUser, made by peer or modUser) and plain players made by addPlayer, and inspects the raw
 * payloads each ModUser received. presence decodes the newest PRESENCE payload as a count followed
 * by UUID and profile pairs. phrases filters PHRASE_PLAY payloads by speaker. The tests cover
 * relay reach, per-player cooldowns, forgetting players who leave and the cap on listed profiles.
 * The ordering annotation keeps the cap test last because it leaves the server full of players.
 */
package dev.briratec.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AfterimageModule;
import dev.briratec.module.impl.visuals.NicknameModule;
import dev.briratec.phrase.Phrases;
import dev.briratec.render.NametagRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_742;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The server half and presence, with other players whose clients run the mod. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetTest extends ModTest {
    /**
     * A fixed profile that peers announce when they join. Tests compare it by equality after it
     * has passed through write and read.
     */
    static final BriraTecProtocol.Profile SHARED = new BriraTecProtocol.Profile(1, true, 1, 2, 0x123456, false, 1.0F, 80.0F, 0.7F, 1.5F);

    /** The users listed in the last presence payload the user got. */
    static Map<UUID, BriraTecProtocol.Profile> presence(ModUser user) {
        List<class_2540> all = user.on(BriraTecProtocol.PRESENCE);
        Map<UUID, BriraTecProtocol.Profile> users = new LinkedHashMap<>();
        // With no payload received yet, the map is empty rather than an error.
        if (all.isEmpty()) return users;
        class_2540 buf = all.get(all.size() - 1);
        // The leading count drives the loop. Each entry is a UUID followed by a Profile read from
        // the same buffer, and a LinkedHashMap keeps them in payload order.
        for (int i = buf.method_10816(); i > 0; i--) users.put(buf.method_10790(), BriraTecProtocol.Profile.read(buf));
        return users;
    }

    /** Phrase ids relayed to the user from the speaker. */
    static List<String> phrases(ModUser user, UUID speaker) {
        List<String> ids = new ArrayList<>();
        // The limit of 48 on the read matches the 48 used when the phrase id is written.
        for (class_2540 buf : user.on(BriraTecProtocol.PHRASE_PLAY)) if (buf.method_10790().equals(speaker)) ids.add(buf.method_10800(48));
        return ids;
    }

    /** A player with the mod joins at the position and announces the shared profile. */
    static ModUser peer(String name, double x, double z) {
        return modUser(name, x, z, SHARED);
    }

    @Test
    void usersSeeEachOtherWithTheirIconAndAfterimageSettings() {
        UUID self = host.player.method_5667();
        ModUser friend = peer("Friend", 0.5, 5.5);
        class_742 stranger = host.addPlayer("Stranger", 2.5, 64.0, 5.5, null);
        Map<UUID, BriraTecProtocol.Profile> seen = presence(friend);
        assertEquals(SHARED, seen.get(friend.uuid()));
        // The local player is listed for the friend even though the local client sends no
        // PRESENCE, with the profile it sent on join.
        assertFalse(seen.get(self).shareAfterimage()); // sent on join, with the afterimage off
        // The stranger never announces a profile, so it is absent from presence.
        assertFalse(seen.containsKey(stranger.method_5667()));

        // One tick lets the local client process the presence it received before isUser and
        // profile are asked.
        host.tick();
        assertTrue(BriraTecNet.isUser(friend.uuid()));
        assertFalse(BriraTecNet.isUser(stranger.method_5667()));
        assertEquals(SHARED, BriraTecNet.profile(friend.uuid()));

        // The nametag mixin queues both players during the world pass.
        ModuleManager.get(NicknameModule.class).setEnabled(true);
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            NametagRenderer.collect(friend.entity, friend.entity.method_5477());
            NametagRenderer.collect(stranger, stranger.method_5477());
        });
        String shown = frame(1).shown();
        // Only the mod user's tag carries the ICON prefix. The stranger's name appears without it.
        assertTrue(shown.contains(BriraTecNet.ICON + " Friend"), shown);
        assertTrue(shown.contains("Stranger") && !shown.contains(BriraTecNet.ICON + " Stranger"), shown);

        // A changed local profile reaches the others within a second.
        AfterimageModule afterimage = ModuleManager.get(AfterimageModule.class);
        afterimage.setEnabled(true);
        afterimage.opacity.set(80.0);
        // Twenty ticks make up the second within which the changed profile must reach the friend.
        host.ticks(20);
        afterimage.setEnabled(false);
        assertTrue(presence(friend).get(self).shareAfterimage());
        // The opacity slider value of 80 travels as the fraction 0.8.
        assertEquals(0.8F, presence(friend).get(self).opacity());
    }

    @Test
    void phrasesReachUsersWithin64BlocksOncePerOneAndAHalfSeconds() throws InterruptedException {
        UUID self = host.player.method_5667();
        ModUser near = peer("Near", 0.5, -30.5);
        ModUser ear = peer("Ear", 0.5, -40.5);
        ModUser far = peer("Far", 0.5, -80.5);
        assertTrue(Phrases.say("hello"));
        // Near and Ear, at 30 and 40 blocks, are within the 64-block reach, and Far at 80 is not.
        assertEquals(List.of("hello"), phrases(near, self));
        assertEquals(List.of("hello"), phrases(ear, self));
        assertEquals(List.of(), phrases(far, self));

        // The second phrase arrives inside the 1.5 s cooldown, so only "gg" is relayed.
        near.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788("gg", 48));
        near.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788("thanks", 48));
        assertEquals(List.of("gg"), phrases(ear, near.uuid()));
        host.tick();
        // speaking gives the phrase's display name, "GG" for the id "gg".
        assertEquals("GG", Phrases.speaking(near.uuid()));

        // Once the 1.5 s have passed, the same "thanks" is accepted and appended after "gg".
        Thread.sleep(1500);
        near.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788("thanks", 48));
        assertEquals(List.of("gg", "thanks"), phrases(ear, near.uuid()));
    }

    @Test
    void markersReachUsersWithin256BlocksOfTheSenderOrTheMarker() throws InterruptedException {
        ModUser mid = peer("Mid", 100.5, 0.5);
        ModUser beyond = peer("Beyond", 700.5, 0.5);
        ModUser behind = peer("Behind", -400.5, 0.5);
        // A marker reaches a player within 256 blocks of either the sender or the marker. Mid, 100
        // blocks from the sender, gets it. Beyond, 200 blocks from the marker, also gets it.
        // Behind, 400 blocks from the sender and 900 from the marker, does not.
        BriraTecNet.sendMarker(new class_243(500.5, 64.0, 0.5), 0x4E9CF5);
        BriraTecNet.sendMarker(new class_243(10.5, 64.0, 0.5), 0x4E9CF5); // within 400 ms
        // The second marker, sent within 400 ms, is dropped, so Mid holds one.
        assertEquals(1, mid.on(BriraTecProtocol.MARKER_SHOW).size());
        class_2540 shown = beyond.on(BriraTecProtocol.MARKER_SHOW).get(0);
        assertEquals(host.player.method_5667(), shown.method_10790());
        // After the sender's UUID comes the marker's x coordinate, 500.5.
        assertEquals(500.5, shown.readDouble());
        assertEquals(List.of(), behind.on(BriraTecProtocol.MARKER_SHOW));

        Thread.sleep(450);
        BriraTecNet.sendMarker(new class_243(650.5, 64.0, 0.5), 0x4E9CF5); // past its 600-block reach
        // The 650.5 marker is rejected on reach. This one, after the 450 ms wait, still gets
        // through, so Mid holds the first marker and this one at 10.5.
        BriraTecNet.sendMarker(new class_243(10.5, 64.0, 0.5), 0x4E9CF5);
        List<class_2540> atMid = mid.on(BriraTecProtocol.MARKER_SHOW);
        assertEquals(2, atMid.size());
        // The UUID is read only to move the buffer on to the x coordinate.
        atMid.get(1).method_10790();
        assertEquals(10.5, atMid.get(1).readDouble());
    }

    @Test
    void aPlayerWhoLeavesIsForgottenWithTheirCooldown() {
        ModUser quitter = peer("Quitter", 20.5, 20.5);
        ModUser ear = peer("Ear2", 20.5, 25.5);
        quitter.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788("gg", 48));
        host.tick();
        assertTrue(BriraTecNet.isUser(quitter.uuid()));

        host.server.disconnect(quitter.player);
        // Ear's presence drops the quitter at once on disconnect, while the local client forgets
        // them only after the next tick.
        assertFalse(presence(ear).containsKey(quitter.uuid()));
        host.tick();
        assertFalse(BriraTecNet.isUser(quitter.uuid()));

        ModUser back = peer("Quitter", 20.5, 20.5);
        back.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788("wait", 48));
        // "wait" is relayed straight after "gg" with no 1.5 s pause. The player who rejoined
        // speaks under the quitter's uuid, so the cooldown was dropped when they left.
        assertEquals(List.of("gg", "wait"), phrases(ear, quitter.uuid()));
    }

    @Test
    @Order(Integer.MAX_VALUE) // last: the server stays full
    void atMost512ProfilesAreKept() {
        ModUser counter = peer("Counter", -20.5, 20.5);
        List<class_742> crowd = new ArrayList<>();
        for (int i = 0; i < 520; i++) {
            class_742 entity = host.addPlayer("Crowd" + i, -20.5, 64.0, 20.5, null);
            crowd.add(entity);
            // Each crowd player sends the NONE profile from its server-side player, looked up by
            // UUID in the player list.
            send(host.server.method_3760().method_14602(entity.method_5667()), BriraTecProtocol.PROFILE, BriraTecProtocol.Profile.NONE::write);
        }
        Map<UUID, BriraTecProtocol.Profile> listed = presence(counter);
        // Listing stops at 512 profiles, so the last crowd player to arrive is left out.
        assertEquals(512, listed.size());
        assertFalse(listed.containsKey(crowd.get(519).method_5667()));

        // A listed player may still change their profile.
        UUID last = null;
        // Finds the latest crowd member that made the list. An update from that member must still
        // be accepted at the cap.
        for (class_742 entity : crowd) if (listed.containsKey(entity.method_5667())) last = entity.method_5667();
        send(host.server.method_3760().method_14602(last), BriraTecProtocol.PROFILE, SHARED::write);
        assertEquals(SHARED, presence(counter).get(last));
    }
}
