/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    /** Fired by the host after a screen's init. */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
    });

    private ScreenEvents() {
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
