/* Stand-in for Minecraft's LanguageOptionsScreen (the language choice), written from the mod's calls. */
package net.minecraft;

public class class_426 extends class_437 {
    public class_426(class_437 parent, class_315 options, class_1076 languages) {
        super(class_2561.method_43471("options.language"));
    }
}
