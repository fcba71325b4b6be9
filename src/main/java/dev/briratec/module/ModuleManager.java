/*
 * Holds one static registry of module instances, filled once by init, and answers lookups by exact
 * class, by category and by text search. init sends each new module through register, which adds
 * it to an ordered list and to a map keyed by its class. all and byCategory read the list and keep
 * registration order, while get reads the map. get throws until init has run, so callers such as
 * BrandLock.locked, which asks for the BrandingModule, depend on init having been called first.
 * The search lowercases only the module text, so callers must pass an already lowercased query.
 */
package dev.briratec.module;

import dev.briratec.hud.impl.ArmorHud;
import dev.briratec.hud.impl.CoordinatesHud;
import dev.briratec.hud.impl.KeystrokesHud;
import dev.briratec.hud.impl.MusicHud;
import dev.briratec.hud.impl.NearHud;
import dev.briratec.hud.impl.NotificationHud;
import dev.briratec.hud.impl.TargetHud;
import dev.briratec.hud.impl.UseProgressHud;
import dev.briratec.hud.impl.WatermarkHud;
import dev.briratec.module.impl.optimization.AnimationOptimizationModule;
import dev.briratec.module.impl.optimization.ChunkTweaksModule;
import dev.briratec.module.impl.optimization.DiagnosticsModule;
import dev.briratec.module.impl.optimization.DynamicFpsModule;
import dev.briratec.module.impl.optimization.EntityDistanceModule;
import dev.briratec.module.impl.optimization.EntityOptimizationModule;
import dev.briratec.module.impl.optimization.HudOptimizationModule;
import dev.briratec.module.impl.optimization.MemoryManagementModule;
import dev.briratec.module.impl.optimization.ParticleCullingModule;
import dev.briratec.module.impl.optimization.ParticleOptimizationModule;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.settings.ConfigModule;
import dev.briratec.module.impl.settings.JokeModeModule;
import dev.briratec.module.impl.settings.PhraseWheelModule;
import dev.briratec.module.impl.settings.ThemeModule;
import dev.briratec.module.impl.unsafe.FreeCamModule;
import dev.briratec.module.impl.unsafe.FullbrightModule;
import dev.briratec.module.impl.unsafe.HitboxModule;
import dev.briratec.module.impl.unsafe.PlayerEspModule;
import dev.briratec.module.impl.unsafe.XRayModule;
import dev.briratec.module.impl.visuals.AfterimageModule;
import dev.briratec.module.impl.visuals.AnimationModule;
import dev.briratec.module.impl.visuals.AspectRatioModule;
import dev.briratec.module.impl.visuals.BlockOverlayModule;
import dev.briratec.module.impl.visuals.CriticalFxModule;
import dev.briratec.module.impl.visuals.CrosshairModule;
import dev.briratec.module.impl.visuals.HandPositionModule;
import dev.briratec.module.impl.visuals.HitFxModule;
import dev.briratec.module.impl.visuals.ItemPhysicsModule;
import dev.briratec.module.impl.visuals.MarkersModule;
import dev.briratec.module.impl.visuals.MusicFxModule;
import dev.briratec.module.impl.visuals.NicknameModule;
import dev.briratec.module.impl.visuals.RenderTweaksModule;
import dev.briratec.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Holds the registered module instances and provides typed lookup. */
public final class ModuleManager {
    /**
     * Keeps registration order, which is the order all() and byCategory() return.
     */
    private static final List<Module> MODULES = new ArrayList<>();
    /**
     * Keyed by each module's runtime class, so a second module of the same class would replace the
     * earlier map entry while both stayed in MODULES.
     */
    private static final Map<Class<? extends Module>, Module> BY_TYPE = new HashMap<>();

    private ModuleManager() {
    }

    /**
     * Registers at most once: a non-empty list means init already ran, so repeated calls return
     * without creating duplicate instances.
     */
    public static void init() {
        if (!MODULES.isEmpty()) return;
        register(new AnimationModule());
        register(new BlockOverlayModule());
        register(new FullbrightModule());
        register(new RenderTweaksModule());
        register(new HandPositionModule());
        register(new AspectRatioModule());
        register(new CrosshairModule());
        register(new MusicFxModule());
        register(new ItemPhysicsModule());
        register(new NicknameModule());
        register(new AfterimageModule());
        register(new CriticalFxModule());
        register(new HitFxModule());
        register(new MarkersModule());
        register(new FreeCamModule());
        register(new XRayModule());
        register(new HitboxModule());
        register(new PlayerEspModule());
        register(new NearHud());
        register(new EntityOptimizationModule());
        register(new ParticleOptimizationModule());
        register(new ParticleCullingModule());
        register(new AnimationOptimizationModule());
        register(new ChunkTweaksModule());
        register(new EntityDistanceModule());
        register(new DynamicFpsModule());
        register(new MemoryManagementModule());
        register(new HudOptimizationModule());
        register(new DiagnosticsModule());
        register(new WatermarkHud());
        register(new ArmorHud());
        register(new TargetHud());
        register(new UseProgressHud());
        register(new KeystrokesHud());
        register(new CoordinatesHud());
        register(new MusicHud());
        register(new NotificationHud());
        register(new ClickGuiModule());
        register(new ThemeModule());
        register(new BrandingModule());
        register(new PhraseWheelModule());
        register(new JokeModeModule());
        register(new ConfigModule());
    }

    /**
     * Both collections are updated together so get and all see the same set of modules.
     */
    private static void register(Module module) {
        MODULES.add(module);
        BY_TYPE.put(module.getClass(), module);
    }

    @SuppressWarnings("unchecked")
    public static <M extends Module> M get(Class<M> type) {
        // Keys are concrete classes, so a lookup by a superclass or interface finds nothing here
        // and ends in the exception below.
        Module module = BY_TYPE.get(type);
        if (module == null) throw new IllegalStateException("Module not registered: " + type.getSimpleName());
        // type.cast returns the value already typed as M; the key match means the runtime class is
        // exactly type, so the cast succeeds.
        return (M) type.cast(module);
    }

    public static List<Module> all() {
        return Collections.unmodifiableList(MODULES);
    }

    /**
     * Builds a new list on each call, in registration order; a category with no modules gives an
     * empty list.
     */
    public static List<Module> byCategory(Category category) {
        List<Module> result = new ArrayList<>();
        for (Module module : MODULES) {
            if (module.category() == category) result.add(module);
        }
        return result;
    }

    /**
     * Matches if the query occurs in the translated name, description, category name or any
     * setting name, stopping at the first hit.
     */
    public static boolean matches(Module module, String query) {
        return contains(module.name().getString(), query)
                || contains(module.description().getString(), query)
                || contains(module.category().displayName().getString(), query)
                || matchesSetting(module, query);
    }

    /**
     * A module with no settings returns false.
     */
    public static boolean matchesSetting(Module module, String query) {
        for (Setting<?> setting : module.settings()) {
            if (contains(setting.name().getString(), query)) return true;
        }
        return false;
    }

    /**
     * Only the text is lowercased with Locale.ROOT and the query is used as given, so "fps"
     * matches "Dynamic FPS" while "FPS" does not; an empty query matches every text, since
     * contains("") is true.
     */
    private static boolean contains(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query);
    }
}
