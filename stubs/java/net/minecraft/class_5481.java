/* Stand-in for Minecraft's OrderedText (a line of text ready to draw), written from the mod's calls. */
package net.minecraft;

/** A line of text ready to draw. */
public interface class_5481 {
    String text();
}
