/* Stand-in for Minecraft's NbtCompound (saved entity data), written from the mod's calls. */
package net.minecraft;

public final class class_2487 {
}
