/* Stand-in for Minecraft's ChatHud (the chat lines in the HUD), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


public class class_338 {
    private int field_2066;

    // Host state: the lines shown, newest last.
    public final List<class_2561> messages = new ArrayList<>();

    public void method_1808(boolean clearHistory) {
        messages.clear();
        field_2066 = 0;
    }

    public int method_1813() {
        return 320;
    }

    public int method_1811() {
        return 180;
    }

    public double method_1814() {
        return class_310.method_1551().field_1690.method_42554().method_41753();
    }
}
