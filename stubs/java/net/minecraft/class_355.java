/* Stand-in for Minecraft's PlayerListHud (the tab player list), written from the mod's calls. */
package net.minecraft;

public class class_355 {
    /** Draws a row for each player on the server's list. */
    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) return;
        int y = 10;
        for (class_640 entry : client.method_1562().entries()) {
            String name = entry.method_2966().getName();
            context.method_51433(client.field_1772, name, (scaledWindowWidth - client.field_1772.method_1727(name)) / 2, y, 0xFFFFFFFF, true);
            y += 9;
        }
    }
}
