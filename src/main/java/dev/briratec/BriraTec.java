package dev.briratec;

import dev.briratec.config.ConfigManager;
import dev.briratec.hud.HudRenderer;
import dev.briratec.hud.impl.TargetHud;
import dev.briratec.marker.Markers;
import dev.briratec.module.BrandLock;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ThemeModule;
import dev.briratec.render.BlockOverlayRenderer;
import dev.briratec.ui.widget.EditHudButton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Mod entry point on the client. */
public final class BriraTec implements ClientModInitializer {

    public static final String MOD_ID = "briratec";
    public static final Logger LOGGER = LoggerFactory.getLogger("BriraTec");

    private static String version = "dev";

    @Override
    public void onInitializeClient() {
        // Falls back to "dev" when the mod container is absent, so version() never returns null.
        version = FabricLoader.getInstance().getModContainer(MOD_ID)
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("dev");

        // Modules must exist before the config is loaded and before the ThemeModule and TargetHud
        // lookups below.
        ModuleManager.init();
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("briratec");
        // Runs before ConfigManager.init so that any copied files are the ones that get loaded.
        migrateOldConfig(configDir);
        ConfigManager.init(configDir);

        // Apply the saved theme.
        ModuleManager.get(ThemeModule.class).apply(true);

        BlockOverlayRenderer.register();
        // After the place the game draws the player list and under the HUD elements: a released
        // list fades out there.
        dev.briratec.compat.Compat.onHud((g, delta) -> dev.briratec.render.anim.TabAnimation.afterVanillaTab(
            g, net.minecraft.class_310.method_1551().field_1705.method_1750(), g.method_51421()));
        HudRenderer.register();
        EditHudButton.register();
        ModuleManager.get(TargetHud.class).registerEvents();

        dev.briratec.music.MusicFx.register(configDir);

        // Fabric runs tick listeners in registration order, so these run before the XRayScanner
        // and CombatFx ticks registered further down.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BrandLock.tick();
            ModuleManager.get(dev.briratec.module.impl.unsafe.FreeCamModule.class).tick();
            ModuleManager.get(dev.briratec.module.impl.optimization.MemoryManagementModule.class).tick();
            ConfigManager.tick();
        });

        // Per-frame preparation before the world renders.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.START.register(ctx -> {
            ModuleManager.get(dev.briratec.module.impl.optimization.EntityOptimizationModule.class).prepareFrame();
            dev.briratec.render.NametagRenderer.beginFrame();
            dev.briratec.render.anim.HotbarAnimation.beginFrame();
        });

        // The level's frustum, published for particle culling.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_SETUP
            .register(ctx -> {
                // Set at AFTER_SETUP, so the frustum and view matrix are in place for the later
                // render stages of the same frame.
                dev.briratec.module.impl.optimization.ParticleCullingModule.setFrustum(ctx.frustum());
                // Published the same way, from the frame's view matrix, for afterimage capture.
                dev.briratec.render.afterimage.Afterimage.setView(ctx.matrixStack().method_23760().method_23761());
            });

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
            .register(ctx -> {
                dev.briratec.render.afterimage.Afterimage.renderBody(ctx);
                ModuleManager.get(dev.briratec.module.impl.unsafe.HitboxModule.class).render(ctx);
            });

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.LAST
            .register(ctx -> {
                dev.briratec.render.XRayScanner.render(ctx);
                ModuleManager.get(dev.briratec.module.impl.unsafe.PlayerEspModule.class).render(ctx);
                dev.briratec.render.fx.CombatFx.render(ctx);
                // Capture this frame's matrices for the nametags.
                dev.briratec.render.NametagRenderer.captureMatrices(ctx);
                // Captured last, after the world-space drawing above.
                dev.briratec.render.ScreenProjection.capture(ctx);
            });

        // Nametags and markers are drawn on the HUD.
        dev.briratec.compat.Compat.onHud((g, delta) -> {
            dev.briratec.render.NametagRenderer.render(g);
            Markers.render(g);
        });

        // Combat effects for attacks made on the client.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only the client-side world triggers the effect. The pass result never cancels the
            // attack and leaves other listeners free to act.
            if (world.field_9236) dev.briratec.render.fx.CombatFx.onAttack(entity);
            return class_1269.field_5811;
        });

        dev.briratec.net.BriraTecNet.register();
        dev.briratec.phrase.Phrases.register();
        Markers.register();
        // This is a second END_CLIENT_TICK listener. It runs after the first one on every tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            dev.briratec.render.XRayScanner.tick();
            dev.briratec.render.fx.CombatFx.tick();
        });

        // Flush a deferred change before the client is torn down.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ConfigManager.saveIfDirty());

        // Opt-in check with -Dbriratec.audit=true: audit the mixins once the client has started, and
        // check translations once no loading overlay is shown.
        if (Boolean.getBoolean("briratec.audit")) {
            ClientLifecycleEvents.CLIENT_STARTED
                .register(client -> {
                    org.spongepowered.asm.mixin.MixinEnvironment.getCurrentEnvironment().audit();
                    LOGGER.info("Audit: every mixin applied");
                });
            // This is a one-element array because the lambda cannot reassign a captured local. The
            // flag makes the translation audit run only once.
            boolean[] audited = { false };
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                // Waits until no loading overlay is shown, then audits on that tick and never
                // again.
                if (!audited[0] && client.method_18506() == null) {
                    audited[0] = true;
                    audit();
                }
            });
        }
        LOGGER.info("BriraTec {} initialized", version);
    }

    private static final String LEGACY_DIR = "kujoshclient";
    private static final String LEGACY_NAME = "KujoshClient";

    /**
     * Copies the old config directory's contents into the new one when the new one does not exist
     * yet, leaving the old files where they are.
     */
    private static void migrateOldConfig(Path configDir) {
        Path legacy = configDir.resolveSibling(LEGACY_DIR);
        // Skips the copy when the new directory already exists, even if it is empty, or when there
        // is no legacy directory. A copy therefore happens at most once.
        if (Files.exists(configDir) || !Files.isDirectory(legacy)) return;
        // Files.walk yields the root first and each directory before its contents. Directories are
        // therefore created before files are written into them. The root relativizes to an empty
        // path and resolves to configDir itself.
        try (var walk = Files.walk(legacy)) {
            for (Path src : (Iterable<Path>) walk::iterator) {
                // The relative part is resolved as a string, so the target is built in configDir's
                // file system.
                Path dst = configDir.resolve(legacy.relativize(src).toString());
                if (Files.isDirectory(src)) {
                    Files.createDirectories(dst);
                } else if (src.getFileName().toString().equals("config.json")) {
                    // The file names the client it belongs to; rewrite it to this one.
                    Files.writeString(dst, Files.readString(src).replace("\"" + LEGACY_NAME + "\"", "\"BriraTec\""));
                } else {
                    // The copy does not replace existing files. Any IOException ends the whole
                    // walk. Because configDir exists by then, later starts do not try again.
                    Files.copy(src, dst);
                }
            }
            LOGGER.info("Settings copied from {} to {}", legacy, configDir);
        } catch (IOException e) {
            LOGGER.warn("Could not copy the old settings from {}", legacy, e);
        }
    }

    private static void audit() {
        int missing = 0;
        for (var module : ModuleManager.all()) {
            List<String> keys = new ArrayList<>();
            keys.add(module.translationKey());
            keys.add(module.translationKey() + ".desc");
            for (var setting : module.settings()) {
                keys.add(setting.translationKey());
                if (setting instanceof dev.briratec.setting.ActionSetting) keys.add(setting.translationKey() + ".button");
                // Mode names are translatable texts; collect their keys.
                if (setting instanceof dev.briratec.setting.ModeSetting mode) {
                    // Each mode name must carry translatable content, or the cast throws. Names
                    // are read by index from 0 to count() - 1.
                    for (int i = 0; i < mode.count(); i++) keys.add(((net.minecraft.class_2588) mode.modeName(i).method_10851()).method_11022());
                }
            }
            for (String key : keys) {
                // Counts every key the current language lacks. A key collected twice is checked
                // and counted twice.
                if (!net.minecraft.class_1074.method_4663(key)) {
                    LOGGER.warn("Audit: missing translation {}", key);
                    missing++;
                }
            }
        }
        LOGGER.info("Audit finished: {} missing translations", missing);
    }

    /** The running version, for anything that wants to show it. */
    public static String version() {
        return version;
    }

    // An identifier in the briratec namespace.
    public static net.minecraft.class_2960 id(String path) {
        return dev.briratec.compat.Compat.id(MOD_ID, path);
    }
}
