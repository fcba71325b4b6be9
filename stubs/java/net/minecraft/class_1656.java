/* Stand-in for Minecraft's PlayerAbilities (what a player may do), written from the mod's calls. */
package net.minecraft;

public final class class_1656 {
    public boolean field_7479;
}
