package dev.briratec.ui.clickgui;

/**
 * Shared state every widget needs, without holding a reference to the screen: the text
 * field focus, drag capture and clock.
 */
public interface GuiContext {
    /**
     * Passing null clears focus; TextBox does this on escape, enter, tab and numpad-enter.
     */
    void focus(KeyCapture field);

    KeyCapture focused();

    void startDrag(DragTarget target);

    /** Immediate audio feedback for a confirmed widget interaction (a click or discrete key). */
    void playClick();

    float time();

    /**
     * ModuleCard multiplies its expand and toggle animation rates by this value.
     */
    float animationSpeed();

    /** A widget engaged for drag-capture; notified on release. */
    interface DragTarget {
        void mouseDragged(double mouseX, double mouseY);

        default void mouseReleased() {
        }
    }
}
