/* Stand-in for Minecraft's LiteralTextContent (a literal text's content), written from the mod's calls. */
package net.minecraft;

public record class_2585(String string) implements class_7417 {
    @Override
    public String asString() {
        return string;
    }
}
