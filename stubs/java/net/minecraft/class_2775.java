/* Stand-in for Minecraft's ItemPickupAnimationS2CPacket (an entity collected an item), written from the mod's calls. */
package net.minecraft;

public class class_2775 {
    private final int entityId;
    private final int collectorId;
    private final int stackAmount;

    public class_2775(int entityId, int collectorId, int stackAmount) {
        this.entityId = entityId;
        this.collectorId = collectorId;
        this.stackAmount = stackAmount;
    }

    public int method_11915() {
        return entityId;
    }

    public int method_11912() {
        return collectorId;
    }

    public int method_11913() {
        return stackAmount;
    }
}
