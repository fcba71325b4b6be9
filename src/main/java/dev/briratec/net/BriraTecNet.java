/*
 * Client-side networking for the BriraTec channels: register hooks three server-to-client
 * handlers, connection events and a tick poll, and must run once before any of this works.
 * Incoming presence lists replace a shared immutable snapshot that isUser and profile read, while
 * phrase and marker packets are validated and passed to the single listener set through onPhrase
 * or onMarker. Outgoing traffic goes through sendProfile, sendPhrase and sendMarker, each gated on
 * serverSupported. sendProfile sends only when the built profile differs from sentProfile, so
 * clearing sentProfile is how join and channel events force a resend.
 */
package dev.briratec.net;

import dev.briratec.compat.ClientNet;
import dev.briratec.compat.Compat;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.PhraseWheelModule;
import dev.briratec.module.impl.visuals.AfterimageModule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Client side of the BriraTec channels: keeps the presence map the server sends and resends the
 * local afterimage profile when it changes.
 */
public final class BriraTecNet {
    /** Font id shipped with BriraTec, used for coloured name icons. */
    public static final class_2960 ICON_FONT = Compat.id("briratec", "icons");
    /** The private-use glyph used as the icon. */
    public static final String ICON = "\uE000";

    /**
     * Starts as an empty immutable map, and is only ever replaced whole, never changed in place.
     */
    private static Map<UUID, BriraTecProtocol.Profile> presence = Map.of();
    /**
     * Null means nothing has been sent on this connection yet, so the next sendProfile cannot be
     * skipped as unchanged.
     */
    private static BriraTecProtocol.Profile sentProfile;
    private static int ticks;
    /**
     * The no-op defaults mean packets that arrive before a listener is set do nothing.
     */
    private static BiConsumer<UUID, String> phraseListener = (uuid, id) -> { };
    private static MarkerListener markerListener = (owner, pos, rgb) -> { };

    private BriraTecNet() {
    }

    public static void register() {
        // Each handler reads the whole buffer inside the function and returns an action holding
        // only values already read, or null when the data is rejected.
        ClientNet.onClient(BriraTecProtocol.PRESENCE, buf -> {
            Map<UUID, BriraTecProtocol.Profile> received = new HashMap<>();
            // The declared count is capped at MAX_USERS, so a count of 1000 reads only 512
            // entries; a repeated UUID keeps its later profile.
            int count = Math.min(buf.method_10816(), BriraTecProtocol.MAX_USERS);
            for (int i = 0; i < count; i++) received.put(buf.method_10790(), BriraTecProtocol.Profile.read(buf));
            // Map.copyOf gives an unmodifiable snapshot, so readers see either the old map or the
            // new one, never a partial one.
            return () -> presence = Map.copyOf(received);
        });

        ClientNet.onClient(BriraTecProtocol.PHRASE_PLAY, buf -> {
            UUID speaker = buf.method_10790();
            String id = buf.method_10800(48);
            return BriraTecProtocol.validPhrase(id) ? () -> {
                // Availability is checked when the action runs, not when the packet is read.
                if (phraseWheelAvailable()) phraseListener.accept(speaker, id);
            } : null;
        });

        ClientNet.onClient(BriraTecProtocol.MARKER_SHOW, buf -> {
            UUID owner = buf.method_10790();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            // Only the low 24 bits are kept, so 0xFF123456 becomes 0x123456.
            int rgb = buf.readInt() & 0xFFFFFF;
            return BriraTecProtocol.validMarker(x, y, z)
                    ? () -> markerListener.accept(owner, new class_243(x, y, z), rgb) : null;
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Without this reset, a profile equal to the one sent on a previous server would be
            // skipped.
            sentProfile = null;
            sendProfile();
        });
        // Re-announce the profile when the server registers the profile channel after joining.
        C2SPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> {
            // The reset and resend are passed to client.execute instead of running directly inside
            // the event callback.
            if (channels.contains(BriraTecProtocol.PROFILE)) client.execute(() -> {
                sentProfile = null;
                sendProfile();
            });
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            presence = Map.of();
            sentProfile = null;
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Every 20th tick re-checks the settings; since sendProfile returns early when nothing
            // changed, this sends at most once per 20 ticks.
            if (++ticks % 20 == 0) sendProfile();
        });
    }

    public static boolean serverSupported() {
        return class_310.method_1551().method_1562() != null && ClientNet.canSend(BriraTecProtocol.PROFILE);
    }

    private static BriraTecProtocol.Profile localProfile() {
        AfterimageModule afterimage = ModuleManager.get(AfterimageModule.class);
        // Sharing is advertised only when the module is enabled and its shared setting is on; the
        // other fields are sent either way.
        boolean advertise = afterimage.isEnabled() && afterimage.shared.isOn();
        return new BriraTecProtocol.Profile(
                BriraTecProtocol.VERSION,
                advertise,
                afterimage.style.index(),
                afterimage.shader.index(),
                afterimage.baseColor(),
                afterimage.rainbow.isOn(),
                afterimage.length.floatValue(),
                afterimage.spacing.floatValue(),
                afterimage.opacity.floatValue() / 100.0F,
                afterimage.speed.floatValue());
    }

    private static void sendProfile() {
        if (!serverSupported()) return;
        BriraTecProtocol.Profile profile = localProfile();
        // Records compare every field, and a null sentProfile never equals a profile, so the first
        // call always sends.
        if (profile.equals(sentProfile)) return;
        sentProfile = profile;
        ClientNet.send(BriraTecProtocol.PROFILE, profile::write);
    }

    /**
     * True for the local player and for anyone who announced themselves on this server.
     */
    public static boolean isUser(UUID uuid) {
        class_310 client = class_310.method_1551();
        // The local player counts as a user even when the server's presence list leaves them out.
        if (client.field_1724 != null && client.field_1724.method_5667().equals(uuid)) return true;
        return presence.containsKey(uuid);
    }

    public static BriraTecProtocol.Profile profile(UUID uuid) {
        // Returns null for any UUID missing from the latest presence list.
        return presence.get(uuid);
    }

    /**
     * The BriraTec icon glyph in the given colour, followed by a space.
     */
    public static class_5250 icon(int rgb) {
        return class_2561.method_43470(ICON)
                .method_27694(style -> style.method_27704(ICON_FONT).method_36139(rgb))
                .method_10852(class_2561.method_43470(" "));
    }

    /** Sends a phrase pick to the server when the phrase wheel is available and the server supports it. */
    public static void sendPhrase(String id) {
        // The wheel check comes first, then the server checks, then the id check, so nothing is
        // sent for an id that fails validPhrase.
        if (!phraseWheelAvailable()) return;
        if (!serverSupported() || !ClientNet.canSend(BriraTecProtocol.PHRASE) || !BriraTecProtocol.validPhrase(id)) return;
        ClientNet.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788(id, 48));
    }

    /** Sends a marker position and colour to the server. */
    public static void sendMarker(class_243 pos, int rgb) {
        if (!serverSupported() || !ClientNet.canSend(BriraTecProtocol.MARKER)) return;
        // Outgoing markers pass the same check that incoming MARKER_SHOW packets must pass.
        if (!BriraTecProtocol.validMarker(pos.field_1352, pos.field_1351, pos.field_1350)) return;
        ClientNet.send(BriraTecProtocol.MARKER, buf -> {
            buf.writeDouble(pos.field_1352);
            buf.writeDouble(pos.field_1351);
            buf.writeDouble(pos.field_1350);
            buf.writeInt(rgb & 0xFFFFFF);
        });
    }

    /** Whether the phrase wheel module is available on this client. */
    private static boolean phraseWheelAvailable() {
        return ModuleManager.get(PhraseWheelModule.class).isAvailable();
    }

    public static void onPhrase(BiConsumer<UUID, String> listener) {
        // Replaces any earlier listener, since only one is held at a time.
        phraseListener = listener;
    }

    public interface MarkerListener {
        void accept(UUID owner, class_243 pos, int rgb);
    }

    public static void onMarker(MarkerListener listener) {
        markerListener = listener;
    }
}
