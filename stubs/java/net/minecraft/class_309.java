/* Stand-in for Minecraft's Keyboard (key input and the clipboard), written from the mod's calls. */
package net.minecraft;

/** The clipboard is held in memory. */
public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
    }

    public String method_1460() {
        return clipboard;
    }
}
