package dev.briratec.music;

import dev.briratec.BriraTec;
import dev.briratec.ui.render.Textures;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.minecraft.class_1043;
import net.minecraft.class_2960;

/**
 * The cover of the playing track as a texture. Two texture slots alternate, so the outgoing cover
 * can still be drawn while the new one fades in over it. Used on the render thread only.
 */
public final class CoverArt {

    private static final class_2960[] IDS = {BriraTec.id("generated/cover_a"), BriraTec.id("generated/cover_b")};
    private static final class_1043[] TEXTURES = new class_1043[2];
    /** At 3 per second, a cross-fade takes a third of a second. */
    private static final float FADE_SPEED = 3f;

    /** Slot of the shown cover and of the one fading out; -1 for none. */
    private static int current = -1;
    private static int previous = -1;
    /** The current cover's alpha; the previous one is drawn at 1 - fade. */
    private static float fade = 1f;

    private CoverArt() {
    }

    /** Takes the newest art from the media helper, if any arrived, and starts a cross-fade. */
    public static void poll() {
        // The helper sends art only when the track or its art changes, so the key is not needed.
        byte[] art = MediaService.takeArt(new String[1]);
        if (art == null) return;
        BufferedImage image = art.length == 0 ? null : decode(art);
        if (image == null) {
            // Cleared (or unreadable): the shown cover fades out.
            if (current >= 0) {
                previous = current;
                current = -1;
                fade = 0f;
            }
            return;
        }
        // The new cover goes into the slot not being shown; when nothing is shown, into the one
        // not fading out.
        int slot = current >= 0 ? 1 - current : previous >= 0 ? 1 - previous : 0;
        TEXTURES[slot] = Textures.upload(IDS[slot], image, TEXTURES[slot]);
        // A cover still fading out after a clear keeps its place in the fade, so it doesn't flash
        // back in; otherwise the fade starts over.
        if (current >= 0 || previous < 0) fade = 0f;
        if (current >= 0) previous = current;
        current = slot;
    }

    public static void advance(float dt) {
        if (fade >= 1f) return;
        fade = Math.min(1f, fade + dt * FADE_SPEED);
        // A finished fade leaves nothing to draw for the outgoing cover.
        if (fade >= 1f) previous = -1;
    }

    public static class_2960 currentId() {
        return current >= 0 ? IDS[current] : null;
    }

    public static class_2960 previousId() {
        return previous >= 0 ? IDS[previous] : null;
    }

    public static float fade() {
        return fade;
    }

    /** Frees both textures; the next art that arrives is uploaded again. */
    public static void release() {
        for (int i = 0; i < TEXTURES.length; i++) {
            if (TEXTURES[i] != null) {
                TEXTURES[i].close();
                TEXTURES[i] = null;
            }
        }
        current = -1;
        previous = -1;
        fade = 1f;
    }

    private static BufferedImage decode(byte[] bytes) {
        try {
            // null when ImageIO has no reader for the format.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            BriraTec.LOGGER.warn("Music FX: cannot read the cover art", e);
            return null;
        }
    }
}
