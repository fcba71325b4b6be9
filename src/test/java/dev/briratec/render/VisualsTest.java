/*
 * Checks three visual features by calling their mixin handlers directly with hand-built callback
 * objects, as the game's injections would call them. A setup listener registered once calls the
 * nametag handler for the player Alex at each frame's world setup and records whether it cancelled
 * the vanilla label, so the nametag tests only toggle the module and read that flag and the
 * frame's text draws. The tweak test maps each switch to a probe that reports whether its effect
 * was hidden, then runs every probe with the module off, on, and with each switch off in turn. The
 * sun test compares the texture location the sky handler returns.
 */
package dev.briratec.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.briratec.ModTest;
import dev.briratec.mixin.GameRendererMixin;
import dev.briratec.mixin.HeartTypeMixin;
import dev.briratec.mixin.MinecraftClientMixin;
import dev.briratec.mixin.PlayerEntityRendererMixin;
import dev.briratec.mixin.WorldRendererMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.JokeModeModule;
import dev.briratec.module.impl.visuals.NicknameModule;
import dev.briratec.module.impl.visuals.RenderTweaksModule;
import dev.briratec.setting.BoolSetting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_742;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Nametag plates (job 38), render tweaks (39) and joke mode (55), through their mixin handlers. */
class VisualsTest extends ModTest {
    private static final NicknameModule NAMETAGS = ModuleManager.get(NicknameModule.class);
    private static class_742 alex;
    /**
     * Written by the setup listener on every frame, so it holds the result of the most recent
     * frame only.
     */
    private static boolean labelSkipped;

    /** The entity pass: the game draws Alex's name label after the world's setup. */
    @BeforeAll
    static void entityPass() {
        alex = host.addPlayer("Alex", 0.5, 64, 6.5, null);
        WorldRenderEvents.AFTER_SETUP.register(context -> {
            // A fresh CallbackInfo for each call; its cancelled state is copied out before the
            // next frame replaces it.
            CallbackInfo ci = new CallbackInfo("renderLabelIfPresent", true);
            hook(new PlayerEntityRendererMixin() { }, "briratec$nametagPlate", alex, alex.method_5476(), context.matrixStack(),
                    host.client.method_22940().method_23000(), 0xF000F0, ci);
            labelSkipped = ci.isCancelled();
        });
    }

    /** The last text of the frame that reads so: the plates are drawn after the rest of the HUD. */
    private static class_332.Text text(class_332 frame, String text) {
        // reduce keeps the last match, so when the same text is drawn twice, the plate's later
        // draw is the one read.
        return frame.texts().stream().filter(t -> t.text().equals(text)).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void plateDrawnForACollectedPlayerInPlaceOfTheLabel() {
        assertFalse(frame(1).shown().contains("Alex"));
        assertFalse(labelSkipped, "vanilla label while the module is off");
        NAMETAGS.setEnabled(true);
        class_332 frame = frame(1);
        assertTrue(labelSkipped);
        assertNotNull(text(frame, "Alex"), frame.shown());
        NAMETAGS.setEnabled(false);
    }

    @Test
    void plateTakesTheModulesScaleAndHealthSettings() {
        NAMETAGS.setEnabled(true);
        class_332 small = frame(1);
        // The gap from the name to the "20" health text grows with scale: a gap of 30 at scale 1
        // must become 60 at scale 2, within 0.001.
        float gap = text(small, "20").x() - text(small, "Alex").x();
        NAMETAGS.scale.set(2.0);
        class_332 large = frame(1);
        assertEquals(2 * gap, text(large, "20").x() - text(large, "Alex").x(), 1e-3F);
        NAMETAGS.showHealth.set(false);
        class_332 plain = frame(1);
        assertNotNull(text(plain, "Alex"));
        // Health and ping both read "20" here, so the count of that string, not its presence, is
        // what shows health is gone.
        assertEquals(1, plain.texts().stream().filter(t -> t.text().equals("20")).count(), "only the ping");
        NAMETAGS.resetToDefaults();
        NAMETAGS.setEnabled(false);
    }

    @Test
    void tweaksHideEachEffectOnlyWithTheModuleAndItsSwitchOn() {
        RenderTweaksModule tweaks = ModuleManager.get(RenderTweaksModule.class);
        GameRendererMixin game = new GameRendererMixin() { };
        host.player.effects.add(class_1294.field_5920); // wither
        // Calls method_6059 on the player and effect it is given; the hearts handler receives it
        // as the call it wraps, and with wither added it returns true.
        Operation<Boolean> hasEffect = args -> ((class_1657) args[0]).method_6059((class_1291) args[1]);
        // Insertion order keeps the four probes in a fixed order. Each returns true when its
        // effect was hidden: shake and totem by a cancelled callback, hearts by the wrapped check
        // returning false despite the wither effect, and glow by a cancelled callback that also
        // returns false.
        Map<BoolSetting, BooleanSupplier> hidden = new LinkedHashMap<>();
        hidden.put(tweaks.cameraShake, () -> {
            CallbackInfo ci = new CallbackInfo("tiltViewWhenHurt", true);
            hook(game, "briratec$noHurtShake", new class_4587(), 0F, ci);
            return ci.isCancelled();
        });
        hidden.put(tweaks.totemAnimation, () -> {
            CallbackInfo ci = new CallbackInfo("showFloatingItem", true);
            hook(game, "briratec$noTotemAnimation", class_1799.field_8037, ci);
            return ci.isCancelled();
        });
        hidden.put(tweaks.blackHearts, () -> !(Boolean) hook(new HeartTypeMixin() { }, "briratec$noBlackHearts",
                host.player, class_1294.field_5920, hasEffect));
        hidden.put(tweaks.playerGlow, () -> {
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("hasOutline", true);
            hook(new MinecraftClientMixin() { }, "briratec$noPlayerGlow", alex, cir);
            return cir.isCancelled() && !cir.getReturnValue();
        });

        hidden.forEach((setting, probe) -> assertFalse(probe.getAsBoolean(), "module off: " + setting.id()));
        tweaks.setEnabled(true);
        hidden.forEach((setting, probe) -> assertTrue(probe.getAsBoolean(), setting.id()));
        // Each switch shows its own effect again and leaves the others hidden.
        for (BoolSetting off : hidden.keySet()) {
            off.set(false);
            hidden.forEach((setting, probe) -> assertEquals(setting != off, probe.getAsBoolean(), off.id() + " off: " + setting.id()));
            off.set(true);
        }
        tweaks.setEnabled(false);
    }

    @Test
    void sunTextureSwappedOnlyWhileJokeModeIsOn() {
        JokeModeModule joke = ModuleManager.get(JokeModeModule.class);
        WorldRendererMixin sky = new WorldRendererMixin() { };
        class_2960 sun = new class_2960("minecraft", "textures/environment/sun.png");
        // Off, the handler returns the vanilla sun location it was given; on, it returns
        // JokeModeModule.SUN.
        assertEquals(sun, hook(sky, "briratec$jokeSun", sun));
        joke.setEnabled(true);
        assertEquals(JokeModeModule.SUN, hook(sky, "briratec$jokeSun", sun));
        // Checks that a joke sun texture is packaged on the classpath at this path.
        assertNotNull(VisualsTest.class.getResource("/assets/briratec/textures/joke/sun.png"));
        joke.setEnabled(false);
        assertEquals(sun, hook(sky, "briratec$jokeSun", sun));
    }
}
