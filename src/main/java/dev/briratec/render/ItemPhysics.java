package dev.briratec.render;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.ItemPhysicsModule;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.class_1087;
import net.minecraft.class_1542;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_804;

/**
 * Item physics: gives dropped items their own tumble, heading and landing animation instead
 * of the identical vanilla spin.
 * <p>
 * While airborne each item tumbles in a direction picked from its per-entity offset; once on
 * the ground it settles to the nearest rest orientation using the selected landing style.
 * Each entity's angles are remembered by id, and the copy offsets for stacked items are
 * computed here as well.
 */
public final class ItemPhysics {

    private static final float FLAT_THICKNESS = 0.03125F;

    /** Persistent per-entity simulation state. All angles in degrees. */
    private static final class State {
        float tumble;      // self-rotation that settles to a rest angle on the ground
        float velocity;    // tumble velocity (spring velocity while settling)
        float yaw;         // heading around vertical, advances only while airborne
        float ground;      // 0 = airborne, eases toward 1 while on the ground
        long lastNanos;
        boolean seeded;
    }

    /**
     * Keyed by entity id. It is cleared whenever the world changes, since ids from another world
     * would match unrelated items.
     */
    private static final Int2ObjectOpenHashMap<State> STATES = new Int2ObjectOpenHashMap<>();
    private static class_638 statesWorld;
    private static int cleanupCounter;

    // per-frame state for the currently rendering item, set by begin()
    private static boolean active;
    private static State current;
    /** Whether the current model has no depth (a flat item sprite). */
    private static boolean flat;
    /** Y translation of the model's ground display transform. */
    private static float groundTy;
    private static float modelHeight;
    private static int copyIndex;

    private ItemPhysics() {
    }

    private static ItemPhysicsModule module() {
        return ModuleManager.get(ItemPhysicsModule.class);
    }

    /** Prepares and advances the state used while rendering the given item entity. */
    public static void begin(class_1542 entity, class_1087 model) {
        ItemPhysicsModule module = module();
        active = module.isEnabled();
        // Both fields are reset before the early return, so a disabled module leaves no stale copy
        // counter or active flag.
        copyIndex = 0;
        if (!active) return;

        class_638 world = class_310.method_1551().field_1687;
        if (world != statesWorld) {
            STATES.clear();
            statesWorld = world;
        }
        // Every 400 begin calls, states unseen for 3 s are dropped so despawned items don't
        // accumulate.
        if (++cleanupCounter > 400) {
            cleanupCounter = 0;
            long limit = System.nanoTime() - 3_000_000_000L;         // 3 s unseen = forget it
            STATES.int2ObjectEntrySet().removeIf(e -> e.getValue().lastNanos < limit);
        }

        // flat must be set before simulate, because restTarget reads it during seeding and
        // settling.
        flat = !model.method_4712();
        class_804 ground = model.method_4709().field_4303;
        groundTy = ground.field_4286.y();
        modelHeight = flat ? 0.0625F * ground.field_4285.z() : ground.field_4285.y();
        current = STATES.computeIfAbsent(entity.method_5628(), id -> new State());

        simulate(current, entity, module);
    }

    private static void simulate(State state, class_1542 entity, ItemPhysicsModule module) {
        long now = System.nanoTime();
        // The first frame gets dt 0. Stalls are capped at 0.1 s.
        float dt = state.lastNanos == 0L ? 0F : Math.min(0.1F, (now - state.lastNanos) / 1_000_000_000F);
        state.lastNanos = now;

        if (!state.seeded) {
            state.seeded = true;
            // field_7203 is treated as radians here. Dividing by 2π and scaling by 360 gives the
            // starting heading in degrees.
            state.yaw = entity.field_7203 / 6.2831855F * 360F;
            state.tumble = entity.method_24828() ? restTarget(entity.field_7203 * 57F)
                    : entity.field_7203 * 57F;
            state.ground = entity.method_24828() ? 1F : 0F;
        }

        float strength = module.rotationStrength.floatValue() / 100F;
        float speed = module.rotationSpeed.floatValue();
        boolean water = entity.method_5799();
        // Water counts as airborne, so items in water keep a slow tumble.
        boolean onGround = entity.method_24828() && !water;
        // At 60 fps each frame closes about 1/6 of the gap toward the target.
        state.ground += ((onGround ? 1F : 0F) - state.ground) * Math.min(1F, dt * 10F);

        if (!onGround) {
            // tumbling through the air: the per-entity offset picks the spin direction, and the
            // rate eases in instead of snapping to full speed
            float spin = module.fallAnimation.isOn() ? 520F * strength * speed : 0F;
            if (water) spin *= 0.15F;                                  // much slower spin in water
            // Offsets above π spin one way and the rest spin the other.
            float direction = entity.field_7203 > Math.PI ? 1F : -1F;
            // The velocity eases toward the target spin at a rate of 6/s, so the spin-up is
            // gradual.
            state.velocity += (spin * direction - state.velocity) * Math.min(1F, dt * 6F);
            state.tumble += state.velocity * dt;
            state.yaw += 70F * strength * speed * direction * dt;
            return;
        }

        float target = restTarget(state.tumble);
        switch (module.landing.index()) {
            // Critical damping for stiffness 260 is 2√260 ≈ 32.2, so 7.5 overshoots and wobbles.
            case 0 -> spring(state, target, 260F, 7.5F, dt);          // underdamped overshoot "flop"
            // Damping of 2√stiffness is critical damping for a unit mass, so there is no
            // overshoot.
            case 1 -> spring(state, target, 140F, 2F * (float) Math.sqrt(140D), dt); // smooth settle
            default -> {
                state.tumble = target;                                 // rigid snap
                state.velocity = 0F;
            }
        }
    }

    /**
     * Semi-implicit Euler stepped down to ~125 Hz so long frames don't blow up the spring.
     */
    private static void spring(State state, float target, float stiffness, float damping, float dt) {
        // dt 0.1 gives 13 substeps of about 0.0077 s each.
        int steps = Math.max(1, (int) Math.ceil(dt / 0.008F));
        float h = dt / steps;
        for (int i = 0; i < steps; i++) {
            float acceleration = stiffness * (target - state.tumble) - damping * state.velocity;
            state.velocity += acceleration * h;
            state.tumble += state.velocity * h;
        }
        // Snaps once motion is negligible, so the item stops instead of drifting by tiny amounts
        // forever.
        if (Math.abs(target - state.tumble) < 0.05F && Math.abs(state.velocity) < 0.5F) {
            state.tumble = target;
            state.velocity = 0F;
        }
    }

    /**
     * The nearest rest orientation at a given tumble: every 90 degrees for models with depth,
     * every 180 degrees for flat items (front or back).
     */
    private static float restTarget(float angle) {
        float step = flat ? 180F : 90F;
        // Rounds to the nearest multiple. For example, 100° gives 90 for a model with depth and
        // 180 for a flat item.
        return Math.round(angle / step) * step;
    }

    public static boolean active() {
        return active;
    }

    /**
     * Vertical offset in model-local units so the item rests on the ground plane instead of
     * half-sunk into it, lifted a little further while it's still airborne.
     */
    public static float height() {
        float rest = flat ? (modelHeight / 2F) + 0.003F : 0.001F;
        // A fully airborne item (ground 0) is lifted an extra 0.12. The lift shrinks as ground
        // eases to 1.
        return rest + (1F - current.ground) * 0.12F;
    }

    /** Heading rotation around the vertical axis. */
    public static void applyYaw(class_4587 matrices) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees(current.yaw));
    }

    /**
     * Applied before each rendered copy: tilts the item by its tumble and shifts it by the
     * ground transform's y translation.
     */
    public static void beforeCopy(class_4587 matrices) {
        if (flat) {
            // flat item: lay it down (90 degrees) plus the tumble, then undo the ground translation
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90F + current.tumble));
            matrices.method_46416(0F, -groundTy, 0F);
        } else {
            // model with depth: tumble about its half-height point, then undo the ground translation
            float half = modelHeight / 2F;
            matrices.method_46416(0F, half, 0F);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(current.tumble));
            matrices.method_46416(0F, -groundTy, 0F);
        }
        // copyIndex counts beforeCopy calls since begin. blockCopyOffset reads it, so calling it
        // before or after this changes which slot a copy gets.
        copyIndex++;
    }

    // ---- stacking ----

    /**
     * How many copies actually get rendered: "single" renders only one.
     */
    public static int renderedAmount(int vanilla) {
        // When inactive, the vanilla count passes through unchanged.
        return active && module().stacks.is("single") ? 1 : vanilla;
    }

    /**
     * Offset (model units) for a flat item's copy: none in "stack" mode, otherwise the given
     * x/y spread out by 1.6. {@code dy} is always 0.
     */
    public static float[] flatCopyOffset(float x, float y) {
        if (module().stacks.is("stack")) return new float[]{0F, 0F, 0F};
        return new float[]{x * 1.6F, 0F, y * 1.6F};
    }

    /**
     * Vertical spacing between flat-item layers: the item's own thickness plus a small gap.
     */
    public static float flatLayer() {
        return modelHeight + 0.002F;
    }

    /**
     * Block copy offset: in "stack" mode a compact pile with the 5th and later copies on top,
     * otherwise the given x/z spread out by 1.5, with copies from the 4th on lifted one size.
     */
    public static float[] blockCopyOffset(float x, float y, float z) {
        float size = modelHeight;
        if (module().stacks.is("stack")) {
            // four on the floor + one on top, so the copies read as a solid pile
            float[][] layout = {{0F, 0F, 0F}, {size, 0F, 0F}, {0F, 0F, size}, {size, 0F, size}, {size / 2F, size, size / 2F}};
            // The sixth and later copies reuse the top slot.
            float[] offset = layout[Math.min(copyIndex, layout.length - 1)];
            // Subtracting half a size centres the pile. For size 0.25, slot 1 becomes (0.125, 0,
            // -0.125).
            return new float[]{offset[0] - size / 2F, offset[1], offset[2] - size / 2F};
        }
        return new float[]{x * 1.5F, copyIndex >= 3 ? size : 0F, z * 1.5F};
    }

}
