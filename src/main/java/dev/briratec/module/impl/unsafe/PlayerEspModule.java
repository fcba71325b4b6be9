/*
 * Marks other players within range in one of two ways. For the glow style, glows and glowColor
 * answer per-entity queries and render draws nothing; for outline, fill and both, render builds
 * camera-relative boxes and draws them through ShapeFx. targets is the filter shared by both
 * paths, and both derive color phase from the entity id so a player keeps the same rainbow phase
 * in either style.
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
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/*
 * The "glow" style is answered through glows/glowColor; the other three styles
 * are drawn here as boxes.
 */
public final class PlayerEspModule extends dev.briratec.module.Module {
    private static final int[] PRESETS = {0xF2BE4B, 0xA77BF3, 0xEF5B5B, 0x4E9CF5, 0x4FCF8C};

    public final NumberSetting distance = add(new NumberSetting("distance", 128.0, 8.0, 256.0, 8.0, ""));
    public final ModeSetting style = add(new ModeSetting("style", 0, "glow", "outline", "fill", "both"));
    public final ModeSetting shader = add(new ModeSetting("shader", 0, ShapeFx.SHADERS));
    public final BoolSetting useAccent = add(new BoolSetting("use_accent", true));
    // Only used when use_accent is off.
    public final ColorSetting color = add(new ColorSetting("color", 0xEF5B5B, PRESETS));
    public final BoolSetting rainbow = add(new BoolSetting("rainbow", false));
    public final NumberSetting opacity = add(new NumberSetting("opacity", 55.0, 10.0, 100.0, 5.0, "%"));
    public final NumberSetting thickness = add(new NumberSetting("thickness", 2.0, 1.0, 6.0, 0.5, "px"));
    public final NumberSetting speed = add(new NumberSetting("speed", 1.0, 0.2, 3.0, 0.1, "x"));

    public PlayerEspModule() {
        super("player_esp", Category.UNSAFE, true, false);
        color.visibleWhen(() -> !useAccent.isOn());
        // These only affect box drawing, which the glow style never reaches, so they are hidden
        // then.
        thickness.visibleWhen(() -> !style.is("glow"));
        opacity.visibleWhen(() -> !style.is("glow"));
    }

    private boolean targets(class_1297 entity) {
        class_310 client = class_310.method_1551();
        // Only player entities pass, never the local player or any player for which method_7325 is
        // true.
        if (!(entity instanceof class_1657 player) || player == client.field_1724 || player.method_7325()) return false;
        // Range is measured from the position reached through field_1773 and compared squared,
        // e.g. 128 allows up to 16384.
        return client.field_1773.method_19418().method_19326().method_1025(player.method_19538()) <= distance.get().doubleValue() * distance.get().doubleValue();
    }

    /** Whether the entity should get the glow outline. */
    public boolean glows(class_1297 entity) {
        // targets runs last, so the distance check is skipped while disabled or not in glow style.
        return isEnabled() && style.is("glow") && targets(entity);
    }

    public int glowColor(class_1297 entity) {
        int color = useAccent.isOn() ? Theme.accent() : this.color.rgb();
        // The phase is entity id times 0.13, matching the box path, so colors agree when switching
        // styles.
        int rgb = FxColor.baseColor(color, rainbow.isOn(), speed.get().doubleValue(), entity.method_5628() * 0.13f);
        // pulse passes the base color through Theme.mix with 0 at the current pulse value,
        // gradient shimmers it with an offset of id times 0.5, and any other shader leaves it
        // unchanged.
        if (shader.is("pulse")) {
            rgb = Theme.mix(0, rgb, FxColor.pulse(speed.get().doubleValue(), 0f));
        } else if (shader.is("gradient")) {
            rgb = FxColor.shimmer(rgb, speed.get().doubleValue(), entity.method_5628() * 0.5f);
        }
        return rgb;
    }

    public void render(WorldRenderContext ctx) {
        class_310 client = class_310.method_1551();
        // The glow style is handled through glows, so box drawing stops here.
        if (!isEnabled() || style.is("glow") || client.field_1687 == null) return;

        class_243 camera = ctx.camera().method_19326();
        float delta = Compat.tickDelta(ctx);
        int accent = useAccent.isOn() ? Theme.accent() : color.rgb();

        List<ShapeFx.Entry> entries = new ArrayList<>();
        for (class_1657 player : client.field_1687.method_18456()) {
            if (!targets(player)) continue;
            // The same interpolation and camera-relative shift as the hitbox module, giving boxes
            // that follow players smoothly between ticks.
            double x = class_3532.method_16436(delta, player.field_6014, player.method_23317());
            double y = class_3532.method_16436(delta, player.field_6036, player.method_23318());
            double z = class_3532.method_16436(delta, player.field_5969, player.method_23321());
            class_238 box = player.method_5829().method_989(x - player.method_23317() - camera.field_1352, y - player.method_23318() - camera.field_1351, z - player.method_23321() - camera.field_1350);
            entries.add(new ShapeFx.Entry(box, FxColor.baseColor(accent, rainbow.isOn(), speed.get().doubleValue(), player.method_5628() * 0.13f)));
        }
        // Maps this module's style (outline, fill, both) onto ShapeFx's style index.
        int boxStyle = switch (style.index()) {
            // Style index 1 outline becomes ShapeFx style 0, 2 fill becomes 1, and 3 both falls to
            // default 2; index 0, glow, never gets here.
            case 1 -> 0;
            case 2 -> 1;
            default -> 2;
        };
        // opacity arrives as a percentage, so the default 55 is passed as 0.55.
        ShapeFx.draw(ctx.matrixStack().method_23760().method_23761(), ctx.matrixStack().method_23760(), entries, boxStyle, shader.index(), opacity.floatValue() / 100f, speed.get().doubleValue(), ShapeFx.lineWidth(thickness.get().doubleValue()), true);
    }
}
