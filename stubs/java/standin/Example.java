/* The example run on the stand-in host: starts the mod, joins a world with a second player, and prints what each frame drew. */
package standin;

import java.nio.file.Path;

import net.minecraft.class_332;

public final class Example {
    private Example() {
    }

    /** Argument: the folder that holds {@code config/} (default {@code run}). */
    public static void main(String[] args) {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Host host = Host.start(runDir.resolve("config"));
        host.join("Player");
        host.addPlayer("Alex", 3.5, 64.0, 2.5, null);
        for (int frame = 1; frame <= 3; frame++) {
            host.ticks(5);
            host.player.method_5814(0.5 + frame, 64.0, 0.5);
            class_332 drawn = host.frame();
            System.out.println("── frame " + frame + " ──");
            for (class_332.Text text : drawn.texts()) {
                System.out.printf("  (%4.0f, %4.0f) #%08X  %s%n", text.x(), text.y(), text.color(), text.text());
            }
        }
        host.stop();
    }
}
