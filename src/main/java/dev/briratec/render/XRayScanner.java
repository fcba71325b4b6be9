package dev.briratec.render;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.XRayModule;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_638;

/** Finds configured blocks near the player and draws them. */
public final class XRayScanner {
    private XRayScanner() {}

    /**
     * Block position, the shape's bounding box in block-local units, and the configured colour for
     * that block.
     */
    private record Found(int x, int y, int z, class_238 shape, int rgb) {}

    /**
     * Scan results keyed by section key; sections with no matches are removed rather than stored
     * empty.
     */
    private static final Long2ObjectOpenHashMap<List<Found>> SECTIONS = new Long2ObjectOpenHashMap<>();
    private static final LongArrayFIFOQueue QUEUE = new LongArrayFIFOQueue();
    /**
     * Mirrors QUEUE so a section is queued at most once; the key leaves this set when dequeued, so
     * a block change during or after its scan queues it again.
     */
    private static final LongOpenHashSet QUEUED = new LongOpenHashSet();
    private static class_638 world;
    private static int version = -1;
    /**
     * Integer.MIN_VALUE never equals a real section coordinate, so the first tick after a clear
     * always counts as moved and rescans the whole range.
     */
    private static int centerX = Integer.MIN_VALUE;
    private static int centerZ;
    private static int radius;
    private static int ticks;
    private static List<Found> visible = List.of();

    public static void clear() {
        SECTIONS.clear();
        QUEUE.clear();
        QUEUED.clear();
        visible = List.of();
        centerX = Integer.MIN_VALUE;
        // A null world makes the disabled path in tick skip further clears and makes
        // onBlockChanged ignore updates.
        world = null;
    }

    /** Queues the section containing the changed block for a rescan. */
    public static void onBlockChanged(class_2338 pos) {
        // Shifting right by 4 floors toward negative infinity: x = -1 gives section -1, where
        // dividing by 16 would give 0.
        if (world != null) enqueue(class_4076.method_18685(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4));
    }

    private static void enqueue(long key) {
        if (QUEUED.add(key)) QUEUE.enqueue(key);
    }

    public static void tick() {
        class_310 client = class_310.method_1551();
        XRayModule module = ModuleManager.get(XRayModule.class);
        if (!module.isEnabled() || client.field_1687 == null || client.field_1724 == null) {
            if (world != null) clear();
            return;
        }

        // A new world or changed module settings make every stored result stale, so everything is
        // dropped and rescanned.
        if (client.field_1687 != world || module.version() != version) {
            clear();
            world = client.field_1687;
            version = module.version();
        }

        int cx = client.field_1724.method_31477() >> 4;
        int cz = client.field_1724.method_31479() >> 4;
        // Distance in blocks rounded up to whole sections: 40 blocks gives ceil(2.5) = 3.
        int newRadius = (int) Math.ceil(module.distance.get() / 16.0);
        ticks++;
        boolean moved = cx != centerX || cz != centerZ || newRadius != radius;
        centerX = cx;
        centerZ = cz;
        radius = newRadius;
        // Rescan the whole range when the center or radius changes, and periodically otherwise
        if (moved || ticks >= REFRESH_TICKS) {
            // Resetting to 0 also makes the ticks % 5 check below pass, so the visible list is
            // rebuilt on the same tick as a full rescan.
            ticks = 0;
            enqueueRange(moved);
        }

        Map<class_2248, Integer> targets = module.blocks();
        if (!targets.isEmpty()) {
            // Scanning is capped at BUDGET_NANOS (2 ms) per tick; sections still queued carry over
            // to later ticks.
            long deadline = System.nanoTime() + BUDGET_NANOS;
            while (!QUEUE.isEmpty() && System.nanoTime() < deadline) {
                long key = QUEUE.dequeueLong();
                QUEUED.remove(key);
                scan(key, targets);
            }
        }
        if (ticks % 5 == 0) rebuildVisible(client.field_1724.method_19538(), module);
    }

    private static void enqueueRange(boolean dropFar) {
        // Only on a move or radius change: drops stored sections more than one section outside the
        // new range.
        if (dropFar) SECTIONS.long2ObjectEntrySet().removeIf(e -> {
            int sx = class_4076.method_18686(e.getLongKey()), sz = class_4076.method_18690(e.getLongKey());
            // One section of slack beyond the radius, matching scan, so stepping back and forth
            // across a border keeps results.
            return Math.abs(sx - centerX) > radius + 1 || Math.abs(sz - centerZ) > radius + 1;
        });
        int bottom = world.method_32891();
        int top = world.method_31597();
        // Rings go outward from the center column, so nearer sections reach the queue, and get
        // scanned, first.
        for (int ring = 0; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) for (int dz = -ring; dz <= ring; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                for (int sy = bottom; sy < top; sy++) enqueue(class_4076.method_18685(centerX + dx, sy, centerZ + dz));
            }
        }
    }

    /** Scans one 16^3 section for target blocks. */
    private static void scan(long key, Map<class_2248, Integer> targets) {
        int sx = class_4076.method_18686(key), sy = class_4076.method_18689(key), sz = class_4076.method_18690(key);
        // Sections that fell out of range while queued are dropped instead of scanned.
        if (Math.abs(sx - centerX) > radius + 1 || Math.abs(sz - centerZ) > radius + 1) { SECTIONS.remove(key); return; }

        class_2818 chunk = world.method_2935().method_2857(sx, sz, class_2806.field_12803, false);
        // With no chunk returned, any earlier result for that section is discarded.
        if (chunk == null) { SECTIONS.remove(key); return; }
        int index = world.method_31603(sy);
        // A section height outside the chunk's section array is skipped and leaves any stored
        // result as it is.
        if (index < 0 || index >= chunk.method_12006().length) return;
        class_2826 section = chunk.method_38259(index);
        // Skip sections that are empty or hold no target block at all
        if (section.method_38292() || !section.method_19523(state -> targets.containsKey(state.method_26204()))) {
            SECTIONS.remove(key);
            return;
        }

        List<Found> found = new ArrayList<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        int baseX = sx << 4, baseY = sy << 4, baseZ = sz << 4;
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            class_2680 state = section.method_12254(x, y, z);
            Integer rgb = targets.get(state.method_26204());
            if (rgb == null) continue;
            pos.method_10103(baseX + x, baseY + y, baseZ + z);
            class_265 shape = state.method_26218(world, pos);
            // When method_1110 is true, a full 0..1 cube is drawn so the block still shows.
            class_238 box = shape.method_1110() ? new class_238(0, 0, 0, 1, 1, 1) : shape.method_1107();
            found.add(new Found(pos.method_10263(), pos.method_10264(), pos.method_10260(), box, rgb));
        }
        if (found.isEmpty()) SECTIONS.remove(key);
        else SECTIONS.put(key, found);
    }

    private static void rebuildVisible(class_243 center, XRayModule module) {
        double max = module.distance.get();
        double maxSq = max * max;
        List<Found> list = new ArrayList<>();
        for (List<Found> section : SECTIONS.values()) {
            for (Found f : section) {
                // Distances are measured from the player position to each block's centre, hence
                // the +0.5.
                double dx = f.x() + 0.5 - center.field_1352, dy = f.y() + 0.5 - center.field_1351, dz = f.z() + 0.5 - center.field_1350;
                if (dx * dx + dy * dy + dz * dz <= maxSq) list.add(f);
            }
        }
        int cap = (int) Math.round(module.maxShown.get());
        // Sorting happens only when over the cap, keeping the nearest cap blocks.
        if (list.size() > cap) {
            list.sort(Comparator.comparingDouble(f -> (f.x() + 0.5 - center.field_1352) * (f.x() + 0.5 - center.field_1352)
                + (f.y() + 0.5 - center.field_1351) * (f.y() + 0.5 - center.field_1351)
                + (f.z() + 0.5 - center.field_1350) * (f.z() + 0.5 - center.field_1350)));
            // Copied so visible does not hold a view into the larger sorted list.
            list = new ArrayList<>(list.subList(0, cap));
        }
        visible = list;
    }

    public static void render(WorldRenderContext context) {
        XRayModule module = ModuleManager.get(XRayModule.class);
        if (!module.isEnabled() || visible.isEmpty()) return;
        class_243 camera = context.camera().method_19326();
        List<ShapeFx.Entry> entries = new ArrayList<>(visible.size());
        int i = 0;
        for (Found f : visible) {
            // Boxes are moved into camera-relative coordinates for drawing.
            class_238 box = f.shape().method_989(f.x() - camera.field_1352, f.y() - camera.field_1351, f.z() - camera.field_1350);
            int rgb = module.rainbow.isOn()
                ? FxColor.baseColor(f.rgb(), true, module.speed.get(), (i++ % 32) * 0.03F)
                : f.rgb();
            entries.add(new ShapeFx.Entry(box, rgb));
        }
        ShapeFx.draw(
            context.matrixStack().method_23760().method_23761(),
            context.matrixStack().method_23760(),
            entries,
            module.style.index(),
            module.shader.index(),
            module.opacity.floatValue() / 100.0f,
            module.speed.get(),
            ShapeFx.lineWidth(module.thickness.get()),
            true
        );
    }

    private static final long BUDGET_NANOS = 2_000_000L;
    private static final int REFRESH_TICKS = 120;
}
