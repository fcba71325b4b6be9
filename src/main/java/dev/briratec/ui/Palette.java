/*
 * Fixed 24-bit 0xRRGGBB colors with no alpha byte, held in static constants. The class cannot be
 * instantiated.
 */
package dev.briratec.ui;

public final class Palette {

    /** The factory accent. */
    public static final int DEFAULT_ACCENT = 0xF2BE4B;

    public static final int TEXT = 0xE8E8EC;
    public static final int TEXT_MUTED = 0xA3A3AD;
    public static final int TEXT_FAINT = 0x6F6F79;
    public static final int DANGER = 0xFF6B6B;

    /** Nearly black, leaning cool. */
    public static final int SURFACE_TOP = 0x16161A;
    /**
     * Each TOP/BOTTOM pair has its BOTTOM value darker than its TOP.
     */
    public static final int SURFACE_BOTTOM = 0x0E0E11;

    public static final int PANEL_TOP = 0x121215;
    public static final int PANEL_BOTTOM = 0x0B0B0D;

    public static final int CARD_TOP = 0x18181C;
    public static final int CARD_BOTTOM = 0x131316;

    public static final int FIELD = 0x0C0C0F;

    /**
     * The private constructor prevents any instances.
     */
    private Palette() { }

}
