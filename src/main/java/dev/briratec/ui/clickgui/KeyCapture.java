package dev.briratec.ui.clickgui;

/** A widget that wants raw keyboard input while focused. */
public interface KeyCapture {
    /**
     * TextBox returns false for keys it does not handle.
     */
    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    boolean charTyped(char chr, int modifiers);

    default void onFocusLost() {
    }
}
