/* Stand-in for Minecraft's RegistryEntry (a registered value), written from the mod's calls. */
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
}
