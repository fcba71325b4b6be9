/*
 * Loads the phrase list from a bundled JSON file, plays phrase sounds attached to a player, and
 * tracks a timed speech bubble for each player UUID. say handles local picks under a shared
 * cooldown and forwards them through BriraTecNet.sendPhrase. heard, installed by register as the
 * phrase listener, handles phrases other users play. Both paths end in play, which starts the
 * sound and records a Speaking entry that speaking reads and drops once it expires.
 */
package dev.briratec.phrase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.briratec.BriraTec;
import dev.briratec.compat.Compat;
import dev.briratec.net.BriraTecNet;
import dev.briratec.net.BriraTecProtocol;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1106;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * The phrase list from {@code assets/briratec/phrases.json}, its sounds, and who is currently
 * speaking.
 */
public final class Phrases {
    public record Phrase(String id, String name) {
    }

    /**
     * Null until all first loads it, then cached for the life of the class.
     */
    private static List<Phrase> phrases;

    private static final long COOLDOWN_MS = 1600L;
    private static final long BUBBLE_MS = 2500L;

    private record Speaking(String name, long until) {
    }

    /**
     * Holds one entry per player; a new phrase overwrites the old one, and entries are removed
     * only when speaking reads them after they expire.
     */
    private static final Map<UUID, Speaking> SPEAKING = new HashMap<>();
    /**
     * Starts at 0, so the first say is never blocked by the cooldown.
     */
    private static long lastSaid;

    private Phrases() {
    }

    public static void register() {
        BriraTecNet.onPhrase(Phrases::heard);
    }

    public static List<Phrase> all() {
        // The result is cached even when loading fails, so a bad file yields an empty or partial
        // list until restart.
        if (phrases == null) phrases = load();
        return phrases;
    }

    /** Returns the phrase for {@code id}, or {@code null} if phrases.json doesn't carry it. */
    public static Phrase get(String id) {
        // Linear search in file order, so the first entry wins when ids repeat.
        for (Phrase phrase : all()) if (phrase.id().equals(id)) return phrase;
        return null;
    }

    private static List<Phrase> load() {
        List<Phrase> result = new ArrayList<>();
        try (InputStream in = Phrases.class.getResourceAsStream("/assets/briratec/phrases.json")) {
            // A missing resource gives an empty list.
            if (in == null) return List.of();
            JsonElement root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            JsonArray list = root.getAsJsonObject().getAsJsonArray("phrases");
            for (JsonElement element : list) {
                JsonObject entry = element.getAsJsonObject();
                String id = entry.get("id").getAsString();
                String name = entry.has("name") ? entry.get("name").getAsString() : id;
                // Ids feed resource sound ids; only sane ones survive.
                if (!BriraTecProtocol.validPhrase(id) || result.size() >= 256) continue;
                // An entry without a name uses its id, and a 40-character name keeps only its
                // first 32 characters.
                result.add(new Phrase(id, name.length() > 32 ? name.substring(0, 32) : name));
            }
        } catch (Exception exception) {
            BriraTec.LOGGER.warn("Phrase wheel: phrases.json could not be read", exception);
        }
        return Collections.unmodifiableList(result);
    }

    private static class_3414 sound(String id) {
        // e.g. the id "hello" gives briratec:phrase.hello.
        return class_3414.method_47908(Compat.id("briratec", "phrase." + id));
    }

    /** Plays the phrase locally and sends it to the server, subject to the cooldown. */
    public static boolean say(String id) {
        class_310 client = class_310.method_1551();
        Phrase phrase = get(id);
        long now = System.currentTimeMillis();
        // With lastSaid at 10000 and now at 11000, 1000 is under 1600, so the call returns false
        // and lastSaid stays unchanged.
        if (phrase == null || client.field_1724 == null || now - lastSaid < COOLDOWN_MS) return false;
        lastSaid = now;
        play(client.field_1724, phrase);
        // The phrase has already played locally even if sendPhrase's own checks stop it from being
        // sent.
        BriraTecNet.sendPhrase(id);
        return true;
    }

    /** Another user played a phrase; play it at their player if it is loaded. */
    private static void heard(UUID speaker, String id) {
        class_310 client = class_310.method_1551();
        Phrase phrase = get(id);
        if (phrase == null || client.field_1687 == null) return;
        // A speaker the world cannot resolve by UUID gets no sound and no bubble.
        class_1657 player = client.field_1687.method_18470(speaker);
        if (player != null) play(player, phrase);
    }

    private static void play(class_1657 player, Phrase phrase) {
        class_310 client = class_310.method_1551();
        client.method_1483().method_4873(new class_1106(
                sound(phrase.id()), class_3419.field_15246, 1.0F, 1.0F,
                player, player.method_6051().method_43055()));
        // The bubble expires BUBBLE_MS after the sound starts.
        SPEAKING.put(player.method_5667(), new Speaking(
                phrase.name(),
                System.currentTimeMillis() + BUBBLE_MS));
    }

    /** The phrase to show above a player's name, or {@code null} once the bubble has passed. */
    public static String speaking(UUID uuid) {
        Speaking speaking = SPEAKING.get(uuid);
        if (speaking == null) return null;
        // Expired entries are removed on read, so a lookup after 2500 ms returns null.
        if (System.currentTimeMillis() > speaking.until()) {
            SPEAKING.remove(uuid);
            return null;
        }
        return speaking.name();
    }

    public static long cooldownLeft() {
        // A phrase said 600 ms ago leaves 1000; the result never drops below 0.
        return Math.max(0L, COOLDOWN_MS - (System.currentTimeMillis() - lastSaid));
    }
}
