/* Stand-in for Minecraft's TextContent (what a text says before styling), written from the mod's calls. */
package net.minecraft;

/** What a text says, before its siblings are appended. */
public interface class_7417 {
    /** The content resolved to plain text. */
    String asString();
}
