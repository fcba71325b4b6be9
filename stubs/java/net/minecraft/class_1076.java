/* Stand-in for Minecraft's LanguageManager (the client's languages), written from the mod's calls. */
package net.minecraft;

public final class class_1076 {
}
