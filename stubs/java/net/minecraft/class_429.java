/* Stand-in for Minecraft's OptionsScreen (the options), written from the mod's calls. */
package net.minecraft;

public class class_429 extends class_437 {
    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
    }
}
