package dev.briratec.hud;

/** Tracks mouse button presses per button over the last second, to derive CPS. */
public final class ClickCounter {
    /**
     * Ring size per button, so cps never reports more than 64.
     */
    private static final int CAPACITY = 64;

    private static final long[][] CLICKS = new long[2][CAPACITY];
    private static final int[] HEAD = new int[2];

    private ClickCounter() {}

    /** Records a press of the given button index (0 = left, 1 = right). */
    public static void onPress(int button) {
        if (button < 0 || button > 1) {
            return;
        }

        CLICKS[button][HEAD[button]] = System.currentTimeMillis();
        // Wraps to slot 0, so the 65th press overwrites the oldest time.
        HEAD[button] = (HEAD[button] + 1) % CAPACITY;
    }

    /** Returns clicks registered for the given button within the last second. */
    public static int cps(int button) {
        long now = System.currentTimeMillis();
        int count = 0;

        for (long time : CLICKS[button]) {
            // Zero marks a slot that was never written.
            if (time != 0L && now - time <= 1000L) {
                count++;
            }
        }

        return count;
    }
}
