/*
 * Returns the seconds since the previous tick: zero on the first call, at most 0.1.
 */
package dev.briratec.render.anim;

public final class FrameClock {

    private long last;

    public float tick() {
        long now = System.nanoTime();
        float dt = this.last == 0 ? 0f : Math.min((now - this.last) / 1_000_000_000f, 0.1f);
        this.last = now;
        return dt;
    }

}
