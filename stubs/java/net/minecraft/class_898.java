/* Stand-in for Minecraft's EntityRenderDispatcher (decides and draws entity rendering), named by a mixin of the mod. */
package net.minecraft;

public class class_898 {
}
