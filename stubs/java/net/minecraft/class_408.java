/* Stand-in for Minecraft's ChatScreen (the chat input), written from the mod's calls. */
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String text) {
        super(class_2561.method_43471("chat_screen.title"));
    }
}
