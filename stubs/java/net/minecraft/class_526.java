/* Stand-in for Minecraft's SelectWorldScreen (the singleplayer world list), written from the mod's calls. */
package net.minecraft;

public class class_526 extends class_437 {
    public class_526(class_437 parent) {
        super(class_2561.method_43471("selectWorld.title"));
    }
}
