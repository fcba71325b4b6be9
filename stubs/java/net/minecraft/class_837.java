/* Stand-in for Minecraft's SignBlockEntityRenderer (draws signs), written from the mod's calls. */
package net.minecraft;

public class class_837 {
}
