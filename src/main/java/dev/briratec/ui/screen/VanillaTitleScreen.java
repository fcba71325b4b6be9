package dev.briratec.ui.screen;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_442;

/**
 * The vanilla title screen, reachable from the BriraTec menu, with an added
 * "back to client" button.
 */
public final class VanillaTitleScreen extends class_442 {

    public VanillaTitleScreen() {
        super(false); // no fade
    }

    @Override
    protected void method_25426() {
        // Super runs first so the vanilla widgets exist before the extra button is added.
        super.method_25426();
        // top-left corner
        method_37063(class_4185.method_46430(
                        class_2561.method_43471("menu.briratec.back_to_client"),
                        button -> {
                            // Opens a fresh BriraTecMainMenu on every press. The null check covers
                            // an unset client.
                            if (this.field_22787 != null) this.field_22787.method_1507(new BriraTecMainMenu());
                        })
                .method_46434(4, 4, 120, 20)
                .method_46431());
    }
}
