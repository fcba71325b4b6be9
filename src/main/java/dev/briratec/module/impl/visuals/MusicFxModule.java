package dev.briratec.module.impl.visuals;

import dev.briratec.module.Category;
import dev.briratec.module.Module;
import dev.briratec.music.MediaService;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Theme;

/**
 * Settings for the music effects drawn by {@link dev.briratec.music.MusicFx}:
 * synced lyrics as a subtitle or as words floating in the world, plus what
 * the music HUD shows. Audio detection runs the media helper while this module
 * or the music HUD is enabled.
 */
public final class MusicFxModule extends Module {
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    public final BoolSetting audioDetection = add(new BoolSetting("audio_detection", true));
    public final BoolSetting textFx = add(new BoolSetting("text_fx", true));
    public final ModeSetting textMode = add(new ModeSetting("text_mode", 0, "subtitle", "in_game"));
    /**
     * Consent to fetch lyrics online, so it starts off and never travels in a shared code.
     */
    public final BoolSetting onlineLyrics = add(new BoolSetting("online_lyrics", false));
    public final BoolSetting albumCover = add(new BoolSetting("album_cover", true));
    public final BoolSetting songInfo = add(new BoolSetting("song_info", true));
    /**
     * Seconds added to the song position when picking the lyric line; 0.25 shows lines 250 ms
     * later into the song.
     */
    public final NumberSetting lyricsOffset = add(new NumberSetting("lyrics_offset", 0, -5, 5, 0.05, "s"));
    public final NumberSetting animationSpeed = add(new NumberSetting("animation_speed", 1.0, 0.5, 2.0, 0.1, "x"));
    public final NumberSetting textSize = add(new NumberSetting("text_size", 1.0, 0.5, 2.0, 0.1, "x"));
    public final NumberSetting textOpacity = add(new NumberSetting("text_opacity", 100, 10, 100, 5, "%"));
    /**
     * Percent chance that a lyric line spawns a floating word in the world.
     */
    public final NumberSetting frequency = add(new NumberSetting("frequency", 50, 0, 100, 5, "%"));
    /**
     * Blocks from the camera at which floating words appear.
     */
    public final NumberSetting distance = add(new NumberSetting("distance", 5, 2, 16, 0.5, ""));
    /**
     * Seconds a floating word lives, at animation speed 1.
     */
    public final NumberSetting duration = add(new NumberSetting("duration", 4, 1.5, 10, 0.5, "s"));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    public final ColorSetting color = add(new ColorSetting("color", 0xA77BF3, PRESETS));

    public MusicFxModule() {
        super("music_fx", Category.VISUALS, true, false);
        // The picker is hidden while the accent is used, because lyricColor ignores it then.
        color.visibleWhen(() -> !useAccent.isOn());
    }

    /**
     * Accent when use_accent is on, the picked colour otherwise.
     */
    public int lyricColor() {
        return useAccent.isOn() ? Theme.accent() : color.rgb();
    }

    /**
     * Called by the music HUD when it is switched on or off. Starts or stops the media helper at
     * once, by the same rule MusicFx applies every tick: it runs with audio detection on and
     * either this module or the HUD enabled.
     */
    public void hudToggled(boolean hudEnabled) {
        MediaService.ensure((isEnabled() || hudEnabled) && audioDetection.isOn());
    }
}
