/*
 * Draws a "now playing" panel from the current media snapshot, switching between a full layout
 * with a track and a condensed status line without one. Each frame, update eases the shown
 * progress and play state toward the snapshot and advances a timer shared by the title scroll and
 * the equalizer bars; draw then reads those fields. The editor preview fills the full layout with
 * fixed sample values, so the panel can be placed when no player is running. Enabling and
 * disabling the HUD is reported to MusicFxModule, whose toggles choose which parts are drawn.
 */
package dev.briratec.hud.impl;

import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MusicFxModule;
import dev.briratec.music.CoverArt;
import dev.briratec.music.MediaService;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.TexQuads;
import dev.briratec.ui.render.UiText;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * "Now playing" panel: cover art, title/artist, a progress bar that approaches
 * the reported position, and a play-state indicator with a three-bar equalizer.
 */
public final class MusicHud extends HudModule {
  /**
   * W and H size the full layout and SMALL_H the condensed one; COVER is the cover-art square's
   * side length.
   */
  private static final float W = 176f, H = 52f, SMALL_H = 26f, COVER = 40f;

  /**
   * Smoothed 0..1 fraction of the track that the bar shows; it trails the snapshot's
   * position/duration.
   */
  private float shownProgress;
  /**
   * Eased 0..1 play state: it fades the indicator colour and the bar-end glow, and above 0.5 it
   * switches the pause bars to the equalizer.
   */
  private float playing;
  /**
   * Seconds since the current track key changed, starting negative; it drives both the title
   * scroll and the equalizer animation.
   */
  private float marquee;
  private String marqueeKey = "";

  public MusicHud() {
    super("music_hud", false);
  }

  /** Tells MusicFxModule whether this HUD is enabled. */
  @Override
  protected void onEnable() {
    ModuleManager.get(MusicFxModule.class).hudToggled(true);
  }

  @Override
  protected void onDisable() {
    // Counterpart of onEnable, so MusicFxModule sees the HUD as off again.
    ModuleManager.get(MusicFxModule.class).hudToggled(false);
  }

  private static MediaService.Snapshot media() {
    return MediaService.snapshot();
  }

  /**
   * The full layout is used when a track is present or the editor preview is active; width, height
   * and draw all use this same test so their sizes agree.
   */
  private static boolean full() {
    return media().hasTrack() || preview();
  }

  @Override
  protected float width(class_310 client) {
    // The condensed width W - 30 matches the panel that drawEmpty paints.
    return full() ? W : W - 30f;
  }

  @Override
  protected float height(class_310 client) {
    return full() ? H : SMALL_H;
  }

  @Override
  protected float defaultX(int screenW, int screenH, float w, float h) {
    // Anchors the panel to the top-right corner with a 6 px margin.
    return screenW - w - 6f;
  }

  @Override
  protected float defaultY(int screenW, int screenH, float w, float h) {
    return 6f;
  }

  @Override
  protected void update(class_310 client, float dt) {
    MediaService.Snapshot snapshot = media();
    // Approach the reported position instead of snapping, so the bar glides
    // between samples. Large jumps use a slower rate.
    float target = snapshot.duration() > 0 ? (float) snapshot.position() / snapshot.duration() : 0f;
    // A gap above 0.08 of the track, such as a seek from 0.2 to 0.7, moves at rate 14; nearer
    // targets, like normal playback moving from 0.40 to 0.41, move at rate 30.
    shownProgress = Math.abs(target - shownProgress) > 0.08f
        ? Anim.approach(shownProgress, target, 14f, dt)
        : Anim.approach(shownProgress, target, 30f, dt);
    playing = Anim.approach(playing, snapshot.status() == MediaService.Status.PLAYING ? 1f : 0f, 8f, dt);
    // A new track key restarts the scroll; the negative start adds 1.5 s of stillness before
    // drawMarquee's own 2 s pause, because drawMarquee clamps negative time to 0.
    if (!snapshot.key().equals(marqueeKey)) {
      marqueeKey = snapshot.key();
      marquee = -1.5f; // hold at start, then scroll
    }
    marquee += dt;
  }

  @Override
  protected void draw(class_332 ctx, class_310 client, float x, float y, float a, float dt, float tickDelta) {
    MusicFxModule fx = ModuleManager.get(MusicFxModule.class);
    class_327 font = client.field_1772;
    MediaService.Snapshot snapshot = media();
    // The sample layout is used only when there is no real track, so a playing track always wins
    // over the preview.
    boolean sample = !snapshot.hasTrack() && preview();

    if (!snapshot.hasTrack() && !sample) {
      drawEmpty(ctx, font, fx, snapshot, x, y, a);
      return;
    }

    // Placeholder content in the editor so the layout can be positioned without
    // a player running.
    String title = sample ? "Song title" : snapshot.title();
    String artist = sample ? "Artist" : snapshot.artist();
    String app = sample ? "Spotify" : snapshot.app();
    // Sample times of 83000 and 205000 ms display as "1:23" and "3:25"; the 0.4 progress matches
    // that position.
    long position = sample ? 83000 : snapshot.position();
    long duration = sample ? 205000 : snapshot.duration();
    float progress = sample ? 0.4f : shownProgress;

    HudStyle.panel(ctx, x, y, W, H, 8f, a);
    float textX = x + 8f;

    // Cover
    if (fx.albumCover.isOn()) {
      float cx = x + 6f, cy = y + 6f;
      RoundRect.fill(ctx, cx, cy, COVER, COVER, 6f, Anim.argb(0.9f * a, 0x1C1C21));
      class_2960 previous = CoverArt.previousId();
      class_2960 current = CoverArt.currentId();
      // The old cover fades out as 1 - fade while the new one fades in as fade, cross-dissolving
      // the two textures in the same square.
      if (previous != null) drawCover(ctx, previous, cx, cy, a * (1f - CoverArt.fade()));
      if (current != null && !sample) {
        drawCover(ctx, current, cx, cy, a * CoverArt.fade());
      } else if (current == null || sample) {
        class_2561 note = class_2561.method_43470("♪");
        ctx.method_51448().method_22903();
        // The note glyph is drawn at 2x scale about the cover centre, so the half-width and -4
        // offsets are in the scaled units.
        ctx.method_51448().method_46416(cx + COVER / 2f, cy + COVER / 2f, 0);
        ctx.method_51448().method_22905(2f, 2f, 1f);
        ctx.method_51439(font, note, -font.method_27525(note) / 2, -4, Theme.accent(0.85f * a), false);
        ctx.method_51448().method_22909();
      }
      RoundRect.outline(ctx, cx, cy, COVER, COVER, 6f, 1f, Anim.argb(0.08f * a, 0xFFFFFF));
      textX = cx + COVER + 8f;
    }
    // Text spans from textX to 8 px before the right edge; it starts further right when the cover
    // is shown.
    float textW = x + W - 8f - textX;

    // Title + artist
    if (fx.songInfo.isOn()) {
      drawMarquee(ctx, font, UiText.literal(title, UiText.Kind.BOLD), textX, y + 8f, textW, Anim.argb(a, Palette.TEXT));
      // Joins artist and app with a dot only when both are non-empty, otherwise shows whichever
      // one exists.
      String sub = artist.isEmpty() ? app : (app.isEmpty() ? artist : artist + "  ·  " + app);
      String clipped = font.method_27523(sub, (int) textW);
      ctx.method_51433(font, clipped, (int) textX, (int) (y + 20f), Anim.argb(a, Palette.TEXT_MUTED), false);
    }

    // Progress
    float barY = y + H - 15f;
    RoundRect.fill(ctx, textX, barY, textW, 3f, 1.5f, Anim.argb(0.12f * a, 0xFFFFFF));
    if (duration > 0) {
      // The fill is at least 3 px, so at zero progress the rounded cap still shows; the glow at
      // its end fades with playing.
      float fill = Math.max(3f, textW * Anim.clamp01(progress));
      RoundRect.fillHorizontal(ctx, textX, barY, fill, 3f, 1.5f,
          Theme.accent(0.65f * a), Theme.accent(a));
      RoundRect.shadow(ctx, textX + fill - 2f, barY - 0.5f, 4f, 4f, 2f, 3f, Theme.accent(0.5f * a * playing));
    }

    // Times
    String left = time(position), right = duration > 0 ? time(duration) : "--:--";
    ctx.method_51448().method_22903();
    ctx.method_51448().method_46416(textX, barY + 5f, 0);
    ctx.method_51448().method_22905(0.75f, 0.75f, 1f);
    ctx.method_51433(font, left, 0, 0, Anim.argb(a, Palette.TEXT_FAINT), false);
    // Under the 0.75 scale, dividing textW by 0.75 gives the bar's right edge in scaled units, so
    // the duration lines up with the bar end.
    ctx.method_51433(font, right, (int) (textW / 0.75f) - font.method_1727(right), 0,
        Anim.argb(a, Palette.TEXT_FAINT), false);
    ctx.method_51448().method_22909();

    // Play-state indicator: a three-bar equalizer while playing, pause bars otherwise.
    float ix = x + W - 12f, iy = y + 8f;
    int iconColor = Theme.accent(a * (0.5f + 0.5f * playing));
    if (playing > 0.5f) {
      for (int i = 0; i < 3; i++) {
        // Each bar's height swings between 2 and 6 px on a sine wave; the 1.9 phase offset keeps
        // the three bars out of step.
        float h = 2f + 4f * (0.5f + 0.5f * (float) Math.sin(marquee * 7f + i * 1.9f));
        // Bars grow upward from the shared baseline iy + 6.
        RoundRect.fill(ctx, ix + i * 2.2f - 2f, iy + 6f - h, 1.4f, h, 0.7f, iconColor);
      }
    } else {
      RoundRect.fill(ctx, ix - 1.5f, iy, 1.6f, 6f, 0.8f, iconColor);
      RoundRect.fill(ctx, ix + 1.5f, iy, 1.6f, 6f, 0.8f, iconColor);
    }
  }

  private void drawEmpty(class_332 ctx, class_327 font, MusicFxModule fx, MediaService.Snapshot snapshot, float x, float y, float a) {
    float w = W - 30f; // condensed width when no track is shown
    HudStyle.panel(ctx, x, y, w, SMALL_H, 8f, a);
    String key = switch (snapshot.status()) {
      case UNSUPPORTED -> "music.briratec.unsupported";
      case ERROR -> "music.briratec.error";
      case STARTING -> "music.briratec.starting";
      // With detection on, the OFF status shows the starting message rather than the detection-off
      // message.
      case OFF -> fx.audioDetection.isOn() ? "music.briratec.starting" : "music.briratec.detection_off";
      default -> "music.briratec.none";
    };
    class_2561 note = class_2561.method_43470("♪");
    ctx.method_51439(font, note, (int) (x + 9), (int) (y + 9), Theme.accent(0.8f * a), false);
    // The localised status text is clipped to the space left after the note.
    String text = font.method_27523(class_2561.method_43471(key).getString(), (int) (w - 30));
    ctx.method_51433(font, text, (int) (x + 22), (int) (y + 9), Anim.argb(a, Palette.TEXT_MUTED), false);
  }

  /** Scrolls text only when it overflows; pauses at the start. The glyphs are
   *  clipped with a scissor. */
  private void drawMarquee(class_332 ctx, class_327 font, class_2561 text, float x, float y, float width, int argb) {
    int textW = font.method_27525(text);
    // Text that fits is drawn once without scrolling or clipping.
    if (textW <= width) {
      ctx.method_51439(font, text, (int) x, (int) y, argb, false);
      return;
    }
    float gap = 30f, speed = 22f, pause = 2f;
    float span = textW + gap;
    float cycle = span / speed;
    // With textW 200, span is 230 px and one cycle is about 10.45 s plus a 2 s pause; at t = 5 the
    // offset is (5 - 2) * 22 = 66 px.
    float t = Math.max(0f, marquee) % (cycle + pause);
    float offset = t < pause ? 0f : (t - pause) * speed;
    // The scissor box runs from 1 px above y to y + 10, so only the line's own glyphs inside the
    // text width show.
    ctx.method_44379((int) x, (int) y - 1, (int) Math.ceil(x + width), (int) y + 10);
    ctx.method_51448().method_22903();
    ctx.method_51448().method_46416(x - offset, y, 0);
    ctx.method_51439(font, text, 0, 0, argb, false);
    // A second copy drawn one span further right wraps in seamlessly: when the offset reaches
    // span, it sits exactly where the first copy began.
    ctx.method_51439(font, text, (int) (textW + gap), 0, argb, false);
    ctx.method_51448().method_22909();
    // The scissor must be popped after the pose is restored, or later HUD drawing would stay
    // clipped.
    ctx.method_44380();
  }

  private static void drawCover(class_332 ctx, class_2960 texture, float x, float y, float a) {
    // Covers that are almost fully faded are skipped to save a texture pass.
    if (a <= 0.01f) return;
    TexQuads.begin(ctx, texture);
    // Alpha goes into the top byte over a white tint, so a = 0.5 gives 0x80FFFFFF.
    TexQuads.quad(x, y, COVER, COVER, 0, 0, 1, 1, Math.round(a * 255f) << 24 | 0xFFFFFF);
    TexQuads.end();
  }

  private static String time(long ms) {
    // Negative positions clamp to 0 and show "0:00"; minutes are not wrapped into hours.
    long seconds = Math.max(0, ms / 1000);
    return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
  }
}
