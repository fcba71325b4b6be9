/* Stand-in for Minecraft's ScoreboardObjective (a scoreboard objective), written from the mod's calls. */
package net.minecraft;

public final class class_266 {
}
