/*
 * Releases cached cover art from time to time when no music display needs it. tick counts calls
 * while active. Once the interval elapses it calls CoverArt.release, unless MusicHud or
 * MusicFxModule is enabled and MediaService reports a track.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.hud.impl.MusicHud;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.MusicFxModule;
import dev.briratec.music.CoverArt;
import dev.briratec.music.MediaService;
import dev.briratec.setting.NumberSetting;

public final class MemoryManagementModule extends OptimizationModule {
    public final NumberSetting interval = add(new NumberSetting("interval", 30D, 10D, 120D, 5D, "s"));
    private int ticks;

    public MemoryManagementModule() {
        super("memory_management", true);
    }

    public void tick() {
        if (!active()) {
            ticks = 0;
            return;
        }
        // The interval is seconds times 20 calls, so the default 30 fires on every 600th call;
        // deactivating resets the count to zero.
        if (++ticks < interval.get().doubleValue() * 20D) return;
        ticks = 0;
        boolean musicVisible = ModuleManager.get(MusicHud.class).isEnabled()
                || ModuleManager.get(MusicFxModule.class).isEnabled();
        if (!musicVisible || !MediaService.snapshot().hasTrack()) CoverArt.release();
    }
}
