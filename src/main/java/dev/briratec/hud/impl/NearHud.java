/*
 * Lists the nearest other players, each with a head, health, optional distance and an arrow
 * pointing toward them relative to the camera. Each update collects non-spectator players within
 * the distance setting, sorts them nearest first and caps the list at max_players into shown. Each
 * draw then reads that list: it interpolates positions with tickDelta, eases each arrow's angle,
 * and keeps the angles per entity id in a map that persists between frames. When nobody is near,
 * the panel has no content, except in the editor preview, which shows two fixed sample rows.
 */
package dev.briratec.hud.impl;

import dev.briratec.compat.Compat;
import dev.briratec.hud.HudModule;
import dev.briratec.hud.HudStyle;
import dev.briratec.module.Category;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.UiText;

import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_742;
import net.minecraft.class_7532;
import net.minecraft.class_7833;

/**
 * Lists the nearest players, each with a small arrow showing where they are
 * relative to the player's facing. The arrow turns smoothly instead of
 * snapping.
 */
public final class NearHud extends HudModule {
  public final NumberSetting distance = add(new NumberSetting("distance", 64.0, 8.0, 256.0, 8.0, ""));
  public final NumberSetting maxPlayers = add(new NumberSetting("max_players", 6.0, 1.0, 15.0, 1.0, ""));
  public final BoolSetting showDistance = add(new BoolSetting("show_distance", true));

  private static final float W = 150f;
  private static final float ROW = 16f;
  private static final float HEADER = 14f;

  /**
   * Last drawn arrow angle per entity id, so each arrow can ease toward its new direction across
   * frames.
   */
  private final Int2FloatOpenHashMap arrowAngles = new Int2FloatOpenHashMap();
  /**
   * Players to draw, nearest first; it is replaced on every update and empty when no world or
   * player exists.
   */
  private List<class_742> shown = List.of();

  public NearHud() {
    super("near", Category.UNSAFE, false);
  }

  @Override
  protected void update(class_310 client, float dt) {
    if (client.field_1687 == null || client.field_1724 == null) {
      shown = List.of();
      return;
    }
    class_243 me = client.field_1724.method_19538();
    double max = distance.get().doubleValue();
    List<class_742> players = new ArrayList<>();
    for (class_742 player : client.field_1687.method_18456()) {
      if (player == client.field_1724 || player.method_7325()) continue;
      // Comparing squared distances avoids a square root: with a range of 64, anything beyond 4096
      // squared blocks is dropped.
      if (player.method_5707(me) > max * max) continue;
      players.add(player);
    }
    players.sort(Comparator.comparingDouble(p -> p.method_5707(me)));
    int limit = (int) Math.round(maxPlayers.get().doubleValue());
    // The setting is rounded, so a limit of 6 keeps the six nearest; subList is a view of this
    // fresh list, so the list is not shared with a later update.
    shown = players.size() > limit ? players.subList(0, limit) : players;
  }

  @Override
  protected boolean hasContent(class_310 client) {
    return !shown.isEmpty();
  }

  @Override
  protected float width(class_310 client) {
    return W;
  }

  @Override
  protected float height(class_310 client) {
    // The preview with no players reserves two rows for the sample rows; otherwise there is at
    // least one row, so 3 players give 14 + 48 + 4 = 66 px.
    int rows = Math.max(1, shown.isEmpty() && preview() ? 2 : shown.size());
    return HEADER + rows * ROW + 4f;
  }

  @Override
  protected float defaultX(int screenW, int screenH, float w, float h) {
    return 6f;
  }

  @Override
  protected float defaultY(int screenW, int screenH, float w, float h) {
    return 141f;
  }

  @Override
  protected void draw(class_332 ctx, class_310 client, float x, float y, float a, float dt, float tickDelta) {
    class_327 font = client.field_1772;
    float h = height(client);
    HudStyle.panel(ctx, x, y, W, h, 6f, a);
    UiText.draw(ctx, font, class_2561.method_43469("hud.briratec.near", shown.size()), x + 6, y + 4, Theme.accent(a), UiText.Kind.REGULAR);

    if (shown.isEmpty()) {
      if (preview()) drawSample(ctx, font, x, y + HEADER, a);
      return;
    }

    float cameraYaw = client.field_1773.method_19418().method_19330();
    // Positions are interpolated with tickDelta so the arrows and distances move smoothly between
    // ticks.
    class_243 me = client.field_1724.method_30950(tickDelta);
    float ry = y + HEADER;
    for (class_742 player : shown) {
      class_243 pos = player.method_30950(tickDelta);
      double dx = pos.field_1352 - me.field_1352;
      double dz = pos.field_1350 - me.field_1350;
      // yaw of the arrow relative to where the camera points
      float target = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
      // Wrapped into -180..180 so an arrow angle of 0 points straight up, meaning the player is
      // dead ahead.
      float relative = class_3532.method_15393(target - cameraYaw);

      // Smooth the turn through the shortest arc.
      float current = arrowAngles.getOrDefault(player.method_5628(), relative);
      // Wrapping the difference turns a change from 170 to -170 degrees into +20 rather than -340;
      // with dt 0.05 the arrow covers 70% of the remaining gap.
      current += class_3532.method_15393(relative - current) * Math.min(1f, dt * 14f);
      arrowAngles.put(player.method_5628(), current);

      // The health shown includes absorption, while the distance is full 3D even though the arrow
      // uses only x and z.
      drawRow(ctx, font, x, ry, a, Compat.skin(player), player.method_5476(), player.method_6032() + player.method_6067(),
          Math.sqrt(dx * dx + dz * dz + Math.pow(pos.field_1351 - me.field_1351, 2)), current, healthColor(player));
      ry += ROW;
    }
    // Entries are never removed one by one, so the map is wiped past 64 ids; the arrows then snap
    // once to their targets.
    if (arrowAngles.size() > 64) arrowAngles.clear();
  }

  private static int healthColor(class_1657 player) {
    // Colouring uses health over max health without absorption; max(1) prevents division by zero,
    // and the thresholds are above 0.6 and above 0.3.
    float ratio = class_3532.method_15363(player.method_6032() / Math.max(1f, player.method_6063()), 0f, 1f);
    return ratio > 0.6f ? 0x7CE38B : ratio > 0.3f ? 0xFFC857 : 0xFF6B6B;
  }

  private void drawRow(class_332 ctx, class_327 font, float x, float y, float a, class_2960 skin, class_2561 name,
                       float health, double distanceTo, float arrow, int healthColor) {
    float headX = x + 6f;
    // Heads are skipped while the panel is mostly faded, below 0.3 alpha.
    if (a > 0.3f) {
      ctx.method_51448().method_22903();
      ctx.method_51448().method_46416(headX, y + 2f, 0);
      class_7532.method_44443(ctx, skin, 0, 0, 12);
      ctx.method_51448().method_22909();
    }

    // Health is rounded up, so 19.2 shows as "20".
    String hp = Integer.toString(class_3532.method_15386(health));
    String dist = showDistance.isOn() ? String.format(Locale.ROOT, "%.0fm", distanceTo) : "";

    // Right edge layout: arrow at far right, distance next, HP before that.
    float right = x + W - 18f;
    float hpW = font.method_1727(hp) + 9f;
    float distW = dist.isEmpty() ? 0 : font.method_1727(dist) + 6f;
    // Name gets whatever is left.
    int nameMax = (int) (right - distW - hpW - (headX + 16f) - 4f);
    String clipped = font.method_27523(name.getString(), nameMax);
    float ty = y + 4f;
    ctx.method_51433(font, clipped, (int) (headX + 16f), (int) ty, Anim.argb(a, Palette.TEXT), false);

    // The heart and HP sit immediately left of the distance column, or against the arrow area when
    // distance is hidden.
    float hx = right - distW - hpW;
    ctx.method_51433(font, "❤", (int) hx, (int) ty, Anim.argb(a, 0xFF5C7A), false);
    ctx.method_51433(font, hp, (int) (hx + 9f), (int) ty, Anim.argb(a, healthColor), false);
    if (!dist.isEmpty()) {
      ctx.method_51433(font, dist, (int) (right - font.method_1727(dist)), (int) ty, Anim.argb(a, Palette.TEXT_FAINT), false);
    }

    // Direction arrow.
    float ax = x + W - 9f, ay = y + ROW / 2f;
    RoundRect.fill(ctx, ax - 5f, ay - 5f, 10f, 10f, 5f, Anim.argb(0.35f * a, 0));
    ctx.method_51448().method_22903();
    ctx.method_51448().method_46416(ax, ay, 0);
    // The up-pointing glyph rotates about the screen's z axis by the eased angle.
    ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(arrow));
    class_2561 glyph = class_2561.method_43470("▲");
    ctx.method_51439(font, glyph, -font.method_27525(glyph) / 2, -4, Theme.accent(a), false);
    ctx.method_51448().method_22909();
  }

  private void drawSample(class_332 ctx, class_327 font, float x, float y, float a) {
    class_310 client = class_310.method_1551();
    // The sample uses the player's own skin when in a world, otherwise the default wide skin
    // texture.
    class_2960 skin = client.field_1724 != null
        ? Compat.skin(client.field_1724)
        : Compat.vanillaId("textures/entity/player/wide/steve.png");
    // The sample rows use fixed health, distance and angle values to show each health colour band
    // and two arrow directions.
    drawRow(ctx, font, x, y, a, skin, class_2561.method_43470("Player"), 20f, 12, 35f, 0x7CE38B);
    drawRow(ctx, font, x, y + ROW, a, skin, class_2561.method_43470("Another"), 9f, 37, -120f, 0xFFC857);
  }
}
