/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/** The world render stages, fired by the host in the order START, AFTER_SETUP, AFTER_ENTITIES, BLOCK_OUTLINE, LAST. */
public final class WorldRenderEvents {
    public static final Event<Start> START = new Event<>(listeners -> context -> {
        for (Start listener : listeners) listener.onStart(context);
    });
    public static final Event<AfterSetup> AFTER_SETUP = new Event<>(listeners -> context -> {
        for (AfterSetup listener : listeners) listener.afterSetup(context);
    });
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(listeners -> context -> {
        for (AfterEntities listener : listeners) listener.afterEntities(context);
    });
    /** Each listener returns whether the game's own outline is still drawn; all are asked. */
    public static final Event<BlockOutline> BLOCK_OUTLINE = new Event<>(listeners -> (context, outline) -> {
        boolean vanilla = true;
        for (BlockOutline listener : listeners) vanilla &= listener.onBlockOutline(context, outline);
        return vanilla;
    });
    public static final Event<Last> LAST = new Event<>(listeners -> context -> {
        for (Last listener : listeners) listener.onLast(context);
    });

    private WorldRenderEvents() {
    }

    public interface Start {
        void onStart(WorldRenderContext context);
    }

    public interface AfterSetup {
        void afterSetup(WorldRenderContext context);
    }

    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    public interface BlockOutline {
        boolean onBlockOutline(WorldRenderContext context, WorldRenderContext.BlockOutlineContext outline);
    }

    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
