/* Stand-in for Minecraft's TitleScreen (the game's title screen), written from the mod's calls. */
package net.minecraft;

public class class_442 extends class_437 {
    public class_442(boolean doBackgroundFade) {
        super(class_2561.method_43471("narrator.screen.title"));
    }
}
