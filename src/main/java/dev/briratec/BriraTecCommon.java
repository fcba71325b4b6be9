/*
 * Tracks which players have announced a BriraTec profile and relays phrase and marker packets
 * among them. A client's profile packet stores its profile by player UUID, and the full list is
 * then re-sent to every profiled client. Phrase and marker handlers validate their input while
 * reading the buffer and return a task, or null to drop the packet. Each relay applies a
 * per-sender cooldown, then forwards only to other profiled players in the same world, within
 * range, who can receive the reply channel. Disconnects and server stop clear the three shared
 * maps.
 */
package dev.briratec;

import dev.briratec.compat.Net;
import dev.briratec.net.BriraTecProtocol;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Server half of BriraTec: tracks which players run the client and relays phrases and markers
 * between them.
 */
public final class BriraTecCommon implements ModInitializer {

    /** Minimum time between phrases from one player. */
    private static final long PHRASE_COOLDOWN_MS = 1500;
    /** Distance within which a phrase is relayed. */
    private static final double PHRASE_RANGE = 64.0;

    /** Minimum time between markers from one player. */
    private static final long MARKER_COOLDOWN_MS = 400;
    /** Distance within which a marker is relayed. */
    private static final double MARKER_RANGE = 256.0;
    /** Farthest a marker may be from its sender. */
    private static final double MARKER_MAX_REACH = 600.0;

    /**
     * All three maps are keyed by player UUID; PROFILES marks who runs the client, and the LAST_
     * maps hold each sender's last accepted send time in milliseconds.
     */
    private static final java.util.Map<java.util.UUID, BriraTecProtocol.Profile> PROFILES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<java.util.UUID, Long> LAST_PHRASE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<java.util.UUID, Long> LAST_MARKER = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        Net.registerChannels(BriraTecProtocol.PROFILE, BriraTecProtocol.PRESENCE,
            BriraTecProtocol.PHRASE, BriraTecProtocol.PHRASE_PLAY,
            BriraTecProtocol.MARKER, BriraTecProtocol.MARKER_SHOW);

        Net.onServer(BriraTecProtocol.PROFILE, (player, buf) -> {
            BriraTecProtocol.Profile profile = BriraTecProtocol.Profile.read(buf);
            var server = player.method_5682();
            return () -> {
                if (server == null) return;
                // A new player is refused once MAX_USERS profiles are stored, but a player already
                // in the map may still replace its profile when the map is full.
                if (!PROFILES.containsKey(player.method_5667()) && PROFILES.size() >= BriraTecProtocol.MAX_USERS) return;
                PROFILES.put(player.method_5667(), profile);
                broadcastPresence(server);
            };
        });

        Net.onServer(BriraTecProtocol.PHRASE, (player, buf) -> {
            // The phrase id is read with a 48-character limit, the same limit used when it is
            // written out again in relayPhrase.
            String id = buf.method_10800(48);
            if (!BriraTecProtocol.validPhrase(id)) return null;
            var server = player.method_5682();
            return () -> { if (server != null) relayPhrase(server, player, id); };
        });

        Net.onServer(BriraTecProtocol.MARKER, (player, buf) -> {
            double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
            // The mask keeps only the low 24 bits, so a sent 0xFF112233 becomes 0x112233.
            int rgb = buf.readInt() & 0xFFFFFF;
            if (!BriraTecProtocol.validMarker(x, y, z)) return null;
            var server = player.method_5682();
            return () -> { if (server != null) relayMarker(server, player, new net.minecraft.class_243(x, y, z), rgb); };
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            java.util.UUID uuid = handler.field_14140.method_5667();
            LAST_PHRASE.remove(uuid);
            LAST_MARKER.remove(uuid);
            // Presence is re-broadcast only when a profile was really removed, and it is queued
            // with server.execute rather than run inside the disconnect callback.
            if (PROFILES.remove(uuid) != null) server.execute(() -> broadcastPresence(server));
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { PROFILES.clear(); LAST_PHRASE.clear(); LAST_MARKER.clear(); });
    }

    private static void relayMarker(MinecraftServer server, net.minecraft.class_3222 speaker, net.minecraft.class_243 pos, int rgb) {
        // Only for clients that sent a profile.
        if (!PROFILES.containsKey(speaker.method_5667())) return;
        // Ignore markers too far from the sender.
        if (speaker.method_19538().method_1025(pos) > MARKER_MAX_REACH * MARKER_MAX_REACH) return;
        // Per-sender cooldown.
        long now = System.currentTimeMillis();
        Long last = LAST_MARKER.get(speaker.method_5667());
        // A send is dropped while less than 400 ms have passed: last 1000 and now 1300 gives 300,
        // so it is ignored. The stamp is written only for accepted markers, so dropped attempts do
        // not extend the wait.
        if (last != null && now - last < MARKER_COOLDOWN_MS) return;
        LAST_MARKER.put(speaker.method_5667(), now);

        // Squared range is compared with squared distances, which avoids square roots; the reach
        // check above does the same with MARKER_MAX_REACH.
        double rangeSq = MARKER_RANGE * MARKER_RANGE;
        for (net.minecraft.class_3222 listener : server.method_3760().method_14571()) {
            if (listener == speaker || !PROFILES.containsKey(listener.method_5667())) continue;
            // Worlds are compared by identity, so players in another dimension never receive the
            // marker.
            if (listener.method_37908() != speaker.method_37908()) continue;
            // In range of either the sender or the marker.
            if (listener.method_5858(speaker) > rangeSq && listener.method_19538().method_1025(pos) > rangeSq) continue;
            if (!Net.canSend(listener, BriraTecProtocol.MARKER_SHOW)) continue;
            Net.send(listener, BriraTecProtocol.MARKER_SHOW, buf -> {
                buf.method_10797(speaker.method_5667());
                // Coordinates are written in x, y, z order after the sender's UUID, followed by
                // the colour.
                buf.writeDouble(pos.field_1352); buf.writeDouble(pos.field_1351); buf.writeDouble(pos.field_1350);
                buf.writeInt(rgb);
            });
        }
    }

    /** Drops profiles of players who left, then sends the full list to every client that has a profile. */
    private static void broadcastPresence(MinecraftServer server) {
        // Players no longer online are pruned first, so the count written below matches the
        // entries that follow it.
        PROFILES.keySet().removeIf(uuid -> server.method_3760().method_14602(uuid) == null);
        for (net.minecraft.class_3222 recipient : server.method_3760().method_14571()) {
            if (!PROFILES.containsKey(recipient.method_5667()) || !Net.canSend(recipient, BriraTecProtocol.PRESENCE)) continue;
            Net.send(recipient, BriraTecProtocol.PRESENCE, buf -> {
                // The payload is the entry count followed by a UUID and a profile for each user,
                // every recipient's own entry included.
                buf.method_10804(PROFILES.size());
                for (java.util.Map.Entry<java.util.UUID, BriraTecProtocol.Profile> user : PROFILES.entrySet()) {
                    buf.method_10797(user.getKey());
                    user.getValue().write(buf);
                }
            });
        }
    }

    private static void relayPhrase(MinecraftServer server, net.minecraft.class_3222 speaker, String id) {
        long now = System.currentTimeMillis();
        Long last = LAST_PHRASE.get(speaker.method_5667());
        // Same cooldown rule as markers, with a 1500 ms gap; only accepted phrases update the
        // stamp.
        if (last != null && now - last < PHRASE_COOLDOWN_MS) return;
        LAST_PHRASE.put(speaker.method_5667(), now);

        double rangeSq = PHRASE_RANGE * PHRASE_RANGE;
        for (net.minecraft.class_3222 listener : server.method_3760().method_14571()) {
            if (listener == speaker || !PROFILES.containsKey(listener.method_5667())) continue;
            if (listener.method_37908() != speaker.method_37908()) continue;
            // Unlike markers, a phrase counts only the listener's distance from the speaker,
            // within 64 blocks.
            if (listener.method_5858(speaker) > rangeSq) continue;
            // Skip clients that cannot receive the channel.
            if (!Net.canSend(listener, BriraTecProtocol.PHRASE_PLAY)) continue;
            Net.send(listener, BriraTecProtocol.PHRASE_PLAY, buf -> {
                buf.method_10797(speaker.method_5667());
                buf.method_10788(id, 48);
            });
        }
    }
}
