/* Stand-in for Minecraft's World (the blocks and entities of a level), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;


import net.minecraft.server.MinecraftServer;

/**
 * Blocks by 16-block section and the entities the host added; sections -4 to 19 (y -64 to 319).
 * Every chunk counts as loaded: there is no chunk loading.
 */
public abstract class class_1937 implements class_1922 {
    static final int BOTTOM_SECTION = -4;
    static final int SECTIONS = 24;

    public final boolean field_9236;
    private final Map<Long, class_2826> sections = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_269 scoreboard = new class_269();

    protected class_1937(boolean client) {
        this.field_9236 = client;
    }

    MinecraftServer server() {
        return null;
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    /**
     * Fixed at -4 for every level in this stub; the game takes the bottom section from the
     * dimension.
     */
    public int method_32891() {
        return BOTTOM_SECTION;
    }

    public int method_31597() {
        return BOTTOM_SECTION + SECTIONS;
    }

    public int method_31603(int sectionY) {
        return sectionY - BOTTOM_SECTION;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity instanceof class_1657 player && player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    /** Places a block kind's state, as the server's block update does. */
    public void setBlock(class_2338 pos, class_2248 block) {
        long key = class_4076.method_18685(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
        sections.computeIfAbsent(key, k -> new class_2826())
                .set(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, block.state());
    }

    public class_2680 blockState(class_2338 pos) {
        class_2826 section = section(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
        return section.method_12254(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    class_2826 section(int x, int y, int z) {
        class_2826 section = sections.get(class_4076.method_18685(x, y, z));
        return section != null ? section : class_2826.EMPTY;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities) if (entity.method_5628() == id) return entity;
        return null;
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    List<class_1297> entities() {
        return entities;
    }

    /** Steps along the segment in small steps and stops in the first block box it meets. */
    class_239 raycast(class_243 start, class_243 end) {
        double length = start.method_1022(end);
        class_243 step = end.method_1020(start).method_1029().method_1021(0.01);
        class_243 point = start;
        // Steps of 0.01 find a hit only to that precision and can pass over thinner boxes, while
        // the game walks the segment block by block exactly.
        for (double travelled = 0; travelled <= length; travelled += 0.01, point = point.method_1019(step)) {
            class_2338 pos = new class_2338(class_3532.method_15357(point.field_1352), class_3532.method_15357(point.field_1351),
                    class_3532.method_15357(point.field_1350));
            for (class_238 box : blockState(pos).method_26218(this, pos).method_1090()) {
                if (box.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260()).contains(point)) {
                    return new class_3965(point, pos);
                }
            }
        }
        // A miss is a plain result at the end point in this stub, while the game returns a missed
        // block hit.
        return new class_239(end, class_239.class_240.field_1333);
    }
}
