/* Stand-in for Minecraft's EntityRenderer (draws one kind of entity and its name label), written from the mod's mixins. */
package net.minecraft;

public abstract class class_897<T extends class_1297> {
}
