/*
 * A single-line text field that keeps its string, a caret index and a select-all flag, and reports
 * edits to an optional listener. Focus lives in the shared GuiContext: click() takes it, commit
 * keys hand it back with focus(null), and isFocused() compares identity. Typing and pasting go
 * through insert(), deletions build the new string directly, and every real change ends in
 * setText(), which clamps to maxLength and notifies the listener. The rectangle from the last
 * render is what contains() tests, so hit-testing only matches after a render (before one, the
 * width is 0 and nothing is inside).
 */
package dev.briratec.ui.clickgui;

import dev.briratec.compat.Compat;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;

import java.util.function.Consumer;
import java.util.function.IntPredicate;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/** A focusable single-line text input — filtered, length-capped and editable from the keyboard. */
public final class TextBox implements KeyCapture {
    private final GuiContext gui;
    private final int maxLength;
    private final IntPredicate filter;
    private final class_2561 placeholder;
    private final Icon icon;

    private String text = "";
    private int cursor;
    private boolean selectAll; // ctrl+A: the caret sits at `cursor` = end and the next edit replaces all
    private float focusAnim;
    private Consumer<String> listener;

    private float x, y, w, h; // from the last render

    public TextBox(GuiContext gui, int maxLength, IntPredicate filter, class_2561 placeholder, Icon icon) {
        this.gui = gui;
        this.maxLength = maxLength;
        this.filter = filter;
        this.placeholder = placeholder;
        this.icon = icon;
    }

    /** Called with the new string on real edits; never during {@link #setTextSilently} seeding. */
    public TextBox onChange(Consumer<String> listener) {
        this.listener = listener;
        return this;
    }

    public String text() {
        return text;
    }

    /** Replaces the content (capped) without notifying the listener. */
    public void setTextSilently(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        // Clamping keeps render's text.substring(start, cursor) in range when the new text is
        // shorter than the old caret position.
        cursor = Math.min(cursor, text.length());
    }

    /** Replaces the content, notifying the listener when it actually changed. */
    public void setText(String value) {
        String before = text;
        setTextSilently(value);
        // Only a real difference fires the listener: setting "abc" over "abc" is silent, and a
        // value cut down to maxLength is compared after the cut.
        if (!text.equals(before) && listener != null) listener.accept(text);
    }

    public boolean isFocused() {
        return gui.focused() == this;
    }

    public boolean contains(double mx, double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public void click() {
        gui.focus(this);
        // A click always drops the caret at the end and clears any ctrl+A state, whatever the
        // click position.
        cursor = text.length();
        selectAll = false;
    }

    /** Renders the field box (+ optional leading icon and placeholder) at the given rect. */
    public void render(class_332 g, class_327 font, float cx, float cy, float cw, float ch, float dt, float alpha) {
        this.x = cx;
        this.y = cy;
        this.w = cw;
        this.h = ch;
        boolean focused = isFocused();
        focusAnim = Anim.approach(focusAnim, focused ? 1f : 0f, 14f, dt);

        RoundRect.fill(g, cx, cy, cw, ch, 5f, Anim.argb(0.92f * alpha, Palette.FIELD));
        RoundRect.outline(g, cx, cy, cw, ch, 5f, 1f,
                Anim.fade(Anim.lerpColor(0x1AFFFFFF, Theme.accent(0.75f), focusAnim), alpha));

        float textX = cx + 6f;
        if (icon != null) {
            int tint = Anim.argb(alpha, Theme.mix(Palette.TEXT_FAINT, Theme.accentLight(), focusAnim));
            Sprites.ICONS.draw(g, icon.ordinal(), cx + 5f, cy + (ch - 9f) / 2f, 9f, tint);
            textX = cx + 18f;
        }
        float maxTextW = cx + cw - 6f - textX;
        float ty = UiText.yForCenter(UiText.Kind.REGULAR, cy + ch / 2f);

        if (text.isEmpty()) {
            if (!focused && placeholder != null) UiText.draw(g, font, placeholder, textX, ty, Anim.argb(alpha, Palette.TEXT_FAINT), UiText.Kind.REGULAR);
        } else {
            // The text is drawn from visibleStart so the caret stays in view, then method_27523
            // trims the tail to the box width.
            int start = visibleStart(font, maxTextW);
            String visible = font.method_27523(text.substring(start), (int) maxTextW);
            if (selectAll && focused) { // ctrl+A highlight, behind the text
                RoundRect.fill(g, textX - 1f, cy + 3f, font.method_1727(visible) + 2f, ch - 6f, 2f,
                        Theme.accent(0.35f * alpha));
            }
            UiText.draw(g, font, class_2561.method_43470(visible), textX, ty, Anim.argb(alpha, Palette.TEXT), UiText.Kind.REGULAR);
            // The caret x is the width of the text between the first drawn character and the
            // cursor, so it follows horizontal scrolling.
            if (focused) drawCaret(g, textX + font.method_1727(text.substring(start, cursor)), alpha);
        }
        if (focused && text.isEmpty()) drawCaret(g, textX, alpha); // empty field: caret at the left edge
    }

    /** A blinking caret bar at {@code caretX}. */
    private void drawCaret(class_332 g, float caretX, float alpha) {
        // The caret shows for the first 0.55 of each whole unit of gui.time() and hides for the
        // rest, which gives the blink.
        if (gui.time() % 1f < 0.55f) {
            RoundRect.fill(g, caretX, y + (h - 9f) / 2f, 1f, 9f, 0f, Theme.accent(alpha));
        }
    }

    /** The first index worth drawing so the caret always fits the field, however far it's scrolled. */
    private int visibleStart(class_327 font, float maxTextW) {
        int start = 0;
        while (start < cursor && font.method_1727(text.substring(start, cursor)) > maxTextW) start++;
        return start;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        class_310 client = class_310.method_1551();
        // Ctrl+A selects nothing directly: it sets the flag and parks the caret at the end, and
        // the next edit replaces everything.
        if (class_437.method_25439(keyCode)) { // ctrl/cmd+A
            selectAll = true;
            cursor = text.length();
            return true;
        }
        if (class_437.method_25438(keyCode)) { // ctrl/cmd+C: copies the whole text
            client.field_1774.method_1455(text);
            return true;
        }
        if (class_437.method_25436(keyCode)) { // ctrl/cmd+X
            client.field_1774.method_1455(text);
            selectAll = false;
            // The caret is reset before setText, so it is already valid when the listener runs.
            cursor = 0;
            setText("");
            return true;
        }
        if (class_437.method_25437(keyCode)) { // ctrl/cmd+V
            insert(client.field_1774.method_1460());
            return true;
        }
        switch (keyCode) {
            // These keys only give up focus; no text is committed or changed here.
            case GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_KP_ENTER -> {
                gui.focus(null);
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> { // whole selection, or the last word with ctrl
                if (selectAll) { clearSelection(); }
                else if (cursor > 0) {
                    // With ctrl held, the deletion reaches back to the start of the previous word
                    // instead of one character.
                    int deleteFrom = class_437.method_25441() ? previousWord() : cursor - 1;
                    String next = text.substring(0, deleteFrom) + text.substring(cursor);
                    cursor = deleteFrom;
                    setText(next);
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> { // delete forward
                if (selectAll) { clearSelection(); }
                else if (cursor < text.length()) setText(text.substring(0, cursor) + text.substring(cursor + 1));
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> { selectAll = false; cursor = Math.min(text.length(), cursor + 1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { // word jump with ctrl
                selectAll = false;
                cursor = class_437.method_25441() ? previousWord() : Math.max(0, cursor - 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> { selectAll = false; cursor = 0; return true; }
            case GLFW.GLFW_KEY_END -> { selectAll = false; cursor = text.length(); return true; }
            // Unhandled keys return false so the caller can route them elsewhere.
            default -> { return false; }
        }
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // A rejected character reports false and leaves the text untouched.
        if (!Compat.validChar(chr) || !filter.test(chr)) return false;
        insert(String.valueOf(chr));
        return true;
    }

    @Override
    public void onFocusLost() {
        selectAll = false;
    }

    /** Inserts a clipboard/typed string at the caret, filtering and capping what fits. */
    private void insert(String value) {
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Compat.validChar(c) && filter.test(c)) clean.append(c);
        }
        // Clearing happens before the room is measured, so after ctrl+A a paste gets the full
        // maxLength.
        if (selectAll) clearSelection(); // an edit after ctrl+A replaces everything
        // Example: with maxLength 16 and 14 characters present, pasting "abcd" leaves room 2 and
        // inserts only "ab".
        int room = maxLength - text.length();
        // A full field or an input with no allowed characters changes nothing and notifies no one.
        if (room <= 0 || clean.length() == 0) return;
        String add = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = text.substring(0, cursor) + add + text.substring(cursor);
        // The caret moves past the inserted text before setText runs, so the listener sees a
        // consistent caret.
        cursor += add.length();
        setText(next);
    }

    private void clearSelection() {
        selectAll = false;
        cursor = 0;
        setText("");
    }

    private int previousWord() {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) == ' ') i--;
        while (i > 0 && text.charAt(i - 1) != ' ') i--;
        return i;
    }
}
