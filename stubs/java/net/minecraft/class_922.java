/* Stand-in for Minecraft's LivingEntityRenderer (draws a living entity's body), written from the mod's mixins. */
package net.minecraft;

public abstract class class_922<T extends class_1309> extends class_897<T> {
}
