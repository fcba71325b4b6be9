/* Stand-in for Minecraft's Item (a kind of item), written from the mod's calls. */
package net.minecraft;

public class class_1792 {
    private final String id;
    private final int maxDamage;
    private final int maxUseTime;

    /** An item kind: its id, durability (0: none) and use time in ticks (0: not usable). */
    public class_1792(String id, int maxDamage, int maxUseTime) {
        this.id = id;
        this.maxDamage = maxDamage;
        this.maxUseTime = maxUseTime;
    }

    int maxDamage() {
        return maxDamage;
    }

    int maxUseTime() {
        return maxUseTime;
    }

    @Override
    public String toString() {
        return id;
    }
}
