/* Stand-in for Minecraft's BlockEntityRenderDispatcher (draws block entities), named by a mixin of the mod. */
package net.minecraft;

public class class_824 {
}
