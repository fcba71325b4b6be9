/*
 * Draws a frame-time graph and memory readout, and runs an A/B benchmark as a state machine that
 * frame() advances. startBenchmark suspends the optimizations and moves through warmup and measure
 * phases, first with them off, then on. FrameStats records during each measure phase, and its
 * stopRecording result becomes baseline or optimized. render reads the same state to show progress
 * or the comparison, and onDisable aborts a run by stopping recording and lifting the suspension.
 * frame must be called repeatedly for phases to advance.
 */
package dev.briratec.module.impl.optimization;

import dev.briratec.hud.HudStyle;
import dev.briratec.optimization.FrameStats;
import dev.briratec.setting.ActionSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.RoundRect;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * FPS graph plus a live A/B benchmark: optimizations are suspended for one
 * measured window and active for another, each preceded by a warmup, and the
 * two results are compared.
 */
public final class DiagnosticsModule extends OptimizationModule {
    /**
     * Seconds per measured phase, 4 to 20; a full run lasts twice warmup plus this, so the default
     * 8 gives 19 s.
     */
    public final NumberSetting phaseLength = add(new NumberSetting(
            "phase_length", 8.0, 4.0, 20.0, 1.0, "s"));
    public final ActionSetting benchmark = add(new ActionSetting("benchmark", this::startBenchmark));

    /**
     * Seconds before each measured phase, after the optimization state changes and with no
     * recording.
     */
    private static final float WARMUP = 1.5f;

    private enum Phase { IDLE, WARMUP_OFF, MEASURE_OFF, WARMUP_ON, MEASURE_ON }

    private Phase phase = Phase.IDLE;
    private float phaseTime;
    /**
     * Zero means no frame has been timed yet, so the first call adds no time.
     */
    private long lastNanos;

    /**
     * Arrays from FrameStats.stopRecording; render reads index 0 as FPS, 1 as milliseconds and 2
     * as the 1% low.
     */
    private float[] baseline;
    private float[] optimized;
    /**
     * Fade-in factor for the result text, reset to 0 when a run ends.
     */
    private float resultAlpha;

    public DiagnosticsModule() {
        super("diagnostics", false);
    }

    private void startBenchmark() {
        // A second press during a run is ignored.
        if (phase != Phase.IDLE) return;
        // Turns the module on so render draws the run; old results are cleared so an aborted run
        // leaves none behind.
        if (!isEnabled()) setEnabled(true);
        baseline = null;
        optimized = null;
        phase = Phase.WARMUP_OFF;
        phaseTime = 0;
        // Optimizations stay suspended through WARMUP_OFF and MEASURE_OFF until the baseline is
        // captured.
        setSuspended(true);
    }

    public boolean running() {
        return phase != Phase.IDLE;
    }

    @Override
    protected void onDisable() {
        // Only an unfinished run needs cleanup; stopping recording and lifting the suspension
        // keeps optimizations from staying off after the module is disabled.
        if (phase != Phase.IDLE) {
            FrameStats.stopRecording();
            setSuspended(false);
            phase = Phase.IDLE;
        }
    }

    /** Advances the benchmark using wall-clock deltas, capped at 0.25 s per frame. */
    public void frame() {
        long now = System.nanoTime();
        // Example: 40 ms between calls gives dt 0.04; a 2 s stall is capped at 0.25, so a pause
        // adds at most a quarter second to a phase.
        float dt = lastNanos == 0 ? 0 : Math.min(0.25f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        // lastNanos is updated before this return, so the first frame of a new run does not count
        // the idle time before it.
        if (phase == Phase.IDLE) return;

        phaseTime += dt;
        float length = phaseLength.floatValue();
        switch (phase) {
            case WARMUP_OFF -> {
                if (phaseTime >= WARMUP) {
                    next(Phase.MEASURE_OFF);
                    // Recording starts on the transition, once the warmup time has passed.
                    FrameStats.startRecording();
                }
            }
            case MEASURE_OFF -> {
                if (phaseTime >= length) {
                    baseline = FrameStats.stopRecording();
                    // Lifting the suspension at baseline capture lets WARMUP_ON give the
                    // optimizations time to settle before measuring.
                    setSuspended(false);
                    next(Phase.WARMUP_ON);
                }
            }
            case WARMUP_ON -> {
                if (phaseTime >= WARMUP) {
                    next(Phase.MEASURE_ON);
                    FrameStats.startRecording();
                }
            }
            case MEASURE_ON -> {
                if (phaseTime >= length) {
                    optimized = FrameStats.stopRecording();
                    // Returning to IDLE ends running(), so render switches from progress to the
                    // result.
                    next(Phase.IDLE);
                    resultAlpha = 0;
                }
            }
            default -> { }
        }
    }

    /**
     * Each phase times itself from zero.
     */
    private void next(Phase value) {
        phase = value;
        phaseTime = 0;
    }

    public void render(class_332 ctx, float dt) {
        if (!isEnabled()) return;
        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;
        float x = 6, y = 6, w = 168;
        boolean hasResult = baseline != null && optimized != null;
        // Panel height is 62 for the graph and memory line, plus 22 when a progress bar or result
        // is shown.
        float h = 26 + 36 + ((running() || hasResult) ? 22 : 0);
        HudStyle.panel(ctx, x, y, w, h, HudStyle.RADIUS, 1);

        float avg = FrameStats.averageMs();
        // Converts average frame time to FPS, e.g. 12.5 ms gives 80 FPS; with no average the
        // placeholder is shown.
        String fps = avg > 0 ? String.format(Locale.ROOT, "%d FPS", Math.round(1000f / avg)) : "-- FPS";
        String ms = String.format(Locale.ROOT, "%.2f ms", avg);
        ctx.method_51433(font, fps, (int) x + 7, (int) y + 6, Theme.accent(1), false);
        ctx.method_51433(font, ms, (int) (x + w - 7 - font.method_1727(ms)), (int) y + 6, Anim.argb(1, Palette.TEXT_MUTED), false);

        float gx = x + 7, gy = y + 18, gw = w - 14, gh = 30;
        RoundRect.fill(ctx, gx, gy, gw, gh, 3, Anim.argb(0.5f, 0));
        // Guide lines at the 60 FPS and 30 FPS frame times.
        for (float guide : new float[] { 16.7f, 33.3f }) {
            // The graph spans 0 to 50 ms from bottom to top, so 16.7 ms lies a third of the way
            // up.
            float ly = gy + gh - gh * guide / 50f;
            ctx.method_25294((int) gx, (int) ly, (int) (gx + gw), (int) ly + 1, Anim.argb(0.12f, 0xFFFFFF));
        }
        // One pixel column per recorded frame, limited to the graph width; index 0 is drawn
        // rightmost and higher indices move left.
        int bars = Math.min(FrameStats.filled(), (int) gw);
        for (int i = 0; i < bars; i++) {
            float frame = FrameStats.frame(i);
            // Frames above 50 ms are clipped to full height.
            float bh = Math.min(gh, gh * frame / 50f);
            // Red above 33.3 ms (under 30 FPS), yellow above 16.7 ms, otherwise the accent colour
            // with full alpha forced.
            int color = frame > 33.3f ? 0xFFFF6B6B : frame > 16.7f ? 0xFFFFC857 : 0xFF000000 | Theme.accent();
            int bx = (int) (gx + gw - 1 - i);
            ctx.method_25294(bx, (int) (gy + gh - bh), bx + 1, (int) (gy + gh), Anim.fade(color, 0.85f));
        }

        Runtime runtime = Runtime.getRuntime();
        // Used and maximum heap in MiB.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576;
        long max = runtime.maxMemory() / 1_048_576;
        String memory = class_2561.method_43469("diagnostics.briratec.memory", used, max).getString();
        ctx.method_51433(font, memory, (int) x + 7, (int) (y + 26 + 25), Anim.argb(1, Palette.TEXT_FAINT), false);

        if (running()) {
            String state = class_2561.method_43471(phase == Phase.WARMUP_OFF || phase == Phase.MEASURE_OFF
                    ? "diagnostics.briratec.measuring_off" : "diagnostics.briratec.measuring_on").getString();
            ctx.method_51433(font, font.method_27523(state, (int) w - 14), (int) x + 7, (int) (y + 26 + 40), Anim.argb(1, Palette.TEXT), false);
            // Progress adds the lengths of finished phases to the current phaseTime; with the
            // default 8, one second into WARMUP_ON gives 1.5 + 8 + 1 = 10.5 of 19.
            float total = (WARMUP + phaseLength.floatValue()) * 2f;
            float done = switch (phase) {
                case WARMUP_OFF -> phaseTime;
                case MEASURE_OFF -> WARMUP + phaseTime;
                case WARMUP_ON -> WARMUP + phaseLength.floatValue() + phaseTime;
                case MEASURE_ON -> 2 * WARMUP + phaseLength.floatValue() + phaseTime;
                default -> total;
            };
            RoundRect.fill(ctx, x + 7, y + h - 6, w - 14, 2, 1, Anim.argb(0.15f, 0xFFFFFF));
            RoundRect.fill(ctx, x + 7, y + h - 6, (w - 14) * Anim.clamp01(done / total), 2, 1, Theme.accent(1));
        } else if (hasResult) {
            resultAlpha = Anim.approach(resultAlpha, 1, 6, dt);
            // Percentage change in index 0; 100 to 120 gives +20.0%, and a zero baseline shows 0.
            float gain = baseline[0] > 0 ? (optimized[0] - baseline[0]) / baseline[0] * 100f : 0;
            String line1 = String.format(Locale.ROOT, "%s %d → %d FPS (%+.1f%%)",
                    class_2561.method_43471("diagnostics.briratec.result").getString(),
                    Math.round(baseline[0]), Math.round(optimized[0]), gain);
            String line2 = String.format(Locale.ROOT, "%.2f → %.2f ms · 1%% low %d → %d",
                    baseline[1], optimized[1], Math.round(baseline[2]), Math.round(optimized[2]));
            // Green when there is no loss, otherwise the danger colour.
            int color = gain >= 0 ? 0x7CE38B : Palette.DANGER;
            ctx.method_51433(font, font.method_27523(line1, (int) w - 14), (int) x + 7, (int) (y + 26 + 38), Anim.argb(resultAlpha, color), false);
            ctx.method_51433(font, font.method_27523(line2, (int) w - 14), (int) x + 7, (int) (y + 26 + 48), Anim.argb(resultAlpha, Palette.TEXT_MUTED), false);
        }
    }
}
