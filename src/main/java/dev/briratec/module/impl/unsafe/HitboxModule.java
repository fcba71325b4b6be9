/*
 * Draws a box around each player in the client world that passes the filters. Each box is moved to
 * the position interpolated for the current frame, relative to the camera, and every entry goes to
 * ShapeFx.draw in one call per render. Colors come from the theme accent or the color setting,
 * with rainbow phases stepped per drawn player, and an optional thin red slab marks eye height.
 */
package dev.briratec.module.impl.unsafe;

import dev.briratec.compat.Compat;
import dev.briratec.module.Category;
import dev.briratec.render.FxColor;
import dev.briratec.render.ShapeFx;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

public final class HitboxModule extends dev.briratec.module.Module {
    /**
     * Swatches offered by the color setting.
     */
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    public final NumberSetting distance = add(new NumberSetting("distance", 32.0, 4.0, 128.0, 4.0, ""));
    public final ModeSetting style = add(new ModeSetting("style", 0, ShapeFx.STYLES));
    public final ModeSetting shader = add(new ModeSetting("shader", 0, ShapeFx.SHADERS));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    // Only used when use_accent is off.
    public final ColorSetting color = add(new ColorSetting("color", 0xFFFFFF, PRESETS));
    public final BoolSetting rainbow = add(new BoolSetting("rainbow", false));
    public final BoolSetting eyeHeight = add(new BoolSetting("eye_height", true));
    public final BoolSetting self = add(new BoolSetting("self", false));
    public final NumberSetting opacity = add(new NumberSetting("opacity", 60.0, 10.0, 100.0, 5.0, "%"));
    public final NumberSetting thickness = add(new NumberSetting("thickness", 2.0, 1.0, 6.0, 0.5, "px"));
    public final NumberSetting speed = add(new NumberSetting("speed", 1.0, 0.2, 3.0, 0.1, "x"));

    public HitboxModule() {
        super("hitbox", Category.UNSAFE, true, false);
        color.visibleWhen(() -> !useAccent.isOn());
    }

    public void render(WorldRenderContext ctx) {
        class_310 client = class_310.method_1551();
        if (!isEnabled() || client.field_1687 == null || client.field_1724 == null) return;

        class_243 camera = ctx.camera().method_19326();
        float delta = Compat.tickDelta(ctx);
        double maxRange = distance.get().doubleValue();
        int accent = useAccent.isOn() ? Theme.accent() : color.rgb();

        List<ShapeFx.Entry> entries = new ArrayList<>();
        // index counts only players that are drawn, so rainbow phases step 0.13 per visible box,
        // not per world player.
        int index = 0;
        for (class_1657 player : client.field_1687.method_18456()) {
            boolean own = player == client.field_1724;
            // The local player is drawn only when self is on, and even then it is skipped when the
            // options check returns true.
            if (own && (!self.isOn() || client.field_1690.method_31044().method_31034())) continue;
            if (player.method_7325()) continue;
            // Distance is compared squared, e.g. the default 32 allows a squared distance up to
            // 1024.
            if (player.method_5707(camera) > maxRange * maxRange) continue;

            // Previous and current positions are blended by the frame's tick delta, so boxes move
            // smoothly between ticks.
            double x = class_3532.method_16436(delta, player.field_6014, player.method_23317());
            double y = class_3532.method_16436(delta, player.field_6036, player.method_23318());
            double z = class_3532.method_16436(delta, player.field_5969, player.method_23321());
            // The box is shifted by (interpolated minus current minus camera), which both applies
            // the interpolation and makes its coordinates camera-relative for the matrix stack.
            class_238 box = player.method_5829().method_989(x - player.method_23317() - camera.field_1352, y - player.method_23318() - camera.field_1351, z - player.method_23321() - camera.field_1350);
            int rgb = FxColor.baseColor(accent, rainbow.isOn(), speed.get().doubleValue(), index++ * 0.13f);
            entries.add(new ShapeFx.Entry(box, rgb));

            if (eyeHeight.isOn()) {
                // The slab is 0.01 tall, centred at the box bottom plus method_5751, spans the
                // full box width and is always red.
                double eye = box.field_1322 + player.method_5751();
                entries.add(new ShapeFx.Entry(new class_238(box.field_1323, eye - 0.005, box.field_1321, box.field_1320, eye + 0.005, box.field_1324), 0xEF5B5B));
            }
        }
        // opacity is a percentage, so the default 60 is passed as 0.6.
        ShapeFx.draw(ctx.matrixStack().method_23760().method_23761(), ctx.matrixStack().method_23760(), entries, style.index(), shader.index(), opacity.floatValue() / 100f, speed.get().doubleValue(), ShapeFx.lineWidth(thickness.get().doubleValue()), false);
    }
}
