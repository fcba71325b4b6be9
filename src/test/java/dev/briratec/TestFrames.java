package dev.briratec;

import net.minecraft.class_332;

import standin.Host;

/** What a frame drew, found and clicked as a player would, for tests with or without {@link ModTest}. */
public final class TestFrames {
    private TestFrames() {
    }

    /** Frames {@code apart} ms apart, so the screens' own clocks run; the last comes back. */
    public static class_332 frames(Host host, int count, long apart) throws InterruptedException {
        class_332 last = null;
        for (int i = 0; i < count; i++) {
            Thread.sleep(apart);
            last = host.frame();
        }
        return last;
    }

    /** The first text the frame drew that reads so. */
    public static class_332.Text text(class_332 frame, String text) {
        return frame.texts().stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not in\n" + frame.shown()));
    }

    /** The text the frame drew, else the first that starts with it (buttons trim their labels). */
    public static class_332.Text at(class_332 frame, String text) {
        return frame.texts().stream().filter(t -> t.text().equals(text)).findFirst()
                .or(() -> frame.texts().stream().filter(t -> t.text().startsWith(text)).findFirst())
                .orElseThrow(() -> new AssertionError(text + " not in\n" + frame.shown()));
    }

    public static void click(Host host, class_332 frame, String text) {
        class_332.Text at = at(frame, text);
        host.click((int) at.x() + 2, (int) at.y() + 3, 0);
    }
}
