/* Stand-in for Minecraft's Screen (a GUI screen), written from the mod's calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;


import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/** A screen: its widgets get the input it is passed, unless the screen handles it first. */
public abstract class class_437 {
    protected final class_2561 title;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Sets the screen up at a size, then fires {@link ScreenEvents#AFTER_INIT}. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * Returns false without reaching any widget. The game's Screen passes a release to its focused
     * child, and it passes a drag, a scroll or a typed character on in the same way. In this stub
     * the drag, scroll and typed-character methods also return false.
     */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    /** Escape closes the screen when it allows that. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** The live widget list. */
    public List<class_339> buttons() {
        return children;
    }

    /**
     * Checks only the Control keys, on window handle 0; on macOS the game's Screen checks the
     * Command keys instead.
     */
    public static boolean method_25441() {
        return class_3675.method_15987(0, 341) || class_3675.method_15987(0, 345);
    }

    public static boolean method_25442() {
        return class_3675.method_15987(0, 340) || class_3675.method_15987(0, 344);
    }

    private static boolean alt() {
        return class_3675.method_15987(0, 342) || class_3675.method_15987(0, 346);
    }

    public static boolean method_25436(int keyCode) {
        return keyCode == 88 && method_25441() && !method_25442() && !alt();
    }

    public static boolean method_25437(int keyCode) {
        return keyCode == 86 && method_25441() && !method_25442() && !alt();
    }

    public static boolean method_25438(int keyCode) {
        return keyCode == 67 && method_25441() && !method_25442() && !alt();
    }

    public static boolean method_25439(int keyCode) {
        return keyCode == 65 && method_25441() && !method_25442() && !alt();
    }
}
