/* Stand-in for Minecraft's LivingEntity (an entity with health), written from the mod's calls. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;


public class class_1309 extends class_1297 {
    private final class_5819 random = new class_5819();

    // Host state, set by the example and the tests.
    public float health;
    public float maxHealth;
    public float absorption;
    public final Set<class_1291> effects = new HashSet<>();
    public class_1799 activeItem = class_1799.field_8037;
    public int itemUseTime;
    public class_1799 offHand = class_1799.field_8037;
    public class_1306 mainArm = class_1306.field_6183;
    public boolean climbing;

    public class_1309(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world);
        this.health = this.maxHealth = maxHealth;
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public float method_6067() {
        return absorption;
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    public boolean method_6059(class_1291 effect) {
        return effects.contains(effect);
    }

    public boolean method_6115() {
        return !activeItem.method_7960();
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public int method_6048() {
        return itemUseTime;
    }

    public class_1306 method_6068() {
        return mainArm;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    /**
     * Climbing is a field the host sets here, whereas Minecraft works it out from the block the
     * entity is in.
     */
    public boolean method_6101() {
        return climbing;
    }

    public class_5819 method_6051() {
        return random;
    }
}
