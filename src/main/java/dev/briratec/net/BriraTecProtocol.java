package dev.briratec.net;

import dev.briratec.compat.Compat;

import java.util.regex.Pattern;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

/**
 * Channel ids and payload formats used between BriraTec clients and the server.
 */
public final class BriraTecProtocol {
    /**
     * Sent in every profile. read accepts any version without rejecting it.
     */
    public static final int VERSION = 1;

    /** The local player's afterimage profile (C→S). */
    public static final class_2960 PROFILE = Compat.id("briratec", "profile");

    /** Profiles of BriraTec users on the server, keyed by UUID (S→C). */
    public static final class_2960 PRESENCE = Compat.id("briratec", "presence");

    /** A phrase pick (C→S). */
    public static final class_2960 PHRASE = Compat.id("briratec", "phrase");

    /** A phrase played by another user (S→C). */
    public static final class_2960 PHRASE_PLAY = Compat.id("briratec", "phrase_play");

    /** A marker position and colour (C→S). */
    public static final class_2960 MARKER = Compat.id("briratec", "marker");

    /** A marker placed by another user (S→C). */
    public static final class_2960 MARKER_SHOW = Compat.id("briratec", "marker_show");

    /**
     * Upper limit on the number of entries read from a single presence payload.
     */
    public static final int MAX_USERS = 512;
    /**
     * One to 48 characters, limited to lowercase letters, digits, underscore, dot and hyphen. The
     * empty string never matches.
     */
    private static final Pattern PHRASE_ID = Pattern.compile("[a-z0-9_.-]{1,48}");

    private BriraTecProtocol() {
    }

    /**
     * The afterimage settings a BriraTec user advertises. {@link #read} clamps every field to a
     * fixed range.
     */
    public record Profile(
            int version,
            boolean shareAfterimage,
            int style,
            int shader,
            int rgb,
            boolean rainbow,
            float length,
            float spacing,
            float opacity,
            float speed) {

        /** Default profile with sharing off. */
        public static final Profile NONE = new Profile(VERSION, false, 0, 0, 0xFFFFFF, false, 0.60F, 60.0F, 0.45F, 1.0F);

        /**
         * The field order must match read exactly. Style and shader are written as one byte each.
         */
        public void write(class_2540 buf) {
            buf.method_10804(version);
            buf.writeBoolean(shareAfterimage);
            buf.writeByte(style);
            buf.writeByte(shader);
            buf.writeInt(rgb);
            buf.writeBoolean(rainbow);
            buf.writeFloat(length);
            buf.writeFloat(spacing);
            buf.writeFloat(opacity);
            buf.writeFloat(speed);
        }

        public static Profile read(class_2540 buf) {
            // The version is read as is and never checked.
            int version = buf.method_10816();
            boolean share = buf.readBoolean();
            // readByte is signed, so a byte of 0xFF reads as -1 and clamps to 0.
            int style = class_3532.method_15340(buf.readByte(), 0, 1);
            int shader = class_3532.method_15340(buf.readByte(), 0, 2);
            // Only the low 24 colour bits are kept.
            int rgb = buf.readInt() & 0xFFFFFF;
            boolean rainbow = buf.readBoolean();
            // NaN or infinite values take the fallback, which equals the field's value in NONE.
            float length = clamp(buf.readFloat(), 0.15F, 2.0F, 0.60F);
            float spacing = clamp(buf.readFloat(), 20.0F, 250.0F, 60.0F);
            float opacity = clamp(buf.readFloat(), 0.10F, 1.00F, 0.45F);
            float speed = clamp(buf.readFloat(), 0.2F, 3.0F, 1.0F);
            return new Profile(version, share, style, shader, rgb, rainbow, length, spacing, opacity, speed);
        }

        private static float clamp(float value, float min, float max, float fallback) {
            return Float.isFinite(value) ? class_3532.method_15363(value, min, max) : fallback;
        }
    }

    public static boolean validPhrase(String id) {
        return id != null && PHRASE_ID.matcher(id).matches();
    }

    /** Rejects non-finite or out-of-world coordinates. */
    public static boolean validMarker(double x, double y, double z) {
        // Inclusive bounds: x and z within ±3.0E7, y from -2048 to 4096.
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) <= 3.0E7D && Math.abs(z) <= 3.0E7D && y >= -2048.0 && y <= 4096.0;
    }
}
