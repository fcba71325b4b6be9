/* Stand-in for Minecraft's PlayerEntityRenderer (draws players and their name labels), written from the mod's mixins. */
package net.minecraft;

public class class_1007 extends class_922<class_742> {
}
