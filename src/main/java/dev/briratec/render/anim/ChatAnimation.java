/*
 * Animates the chat with an offset for newly added lines, an offset for wheel scrolling, and a
 * fade and rise when the chat screen opens. onLineAdded and onScrolled push the offsets, and
 * setBounds stores the chat size used for clipping. Once per frame, begin lets each offset settle
 * back toward rest. Only while something still moves does begin apply a translation, an optional
 * scissor and a faded shader colour. The transformed and scissored flags record what begin set up,
 * so end must follow begin around the chat drawing to undo exactly that.
 */
package dev.briratec.render.anim;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AnimationModule;
import dev.briratec.ui.anim.Anim;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

public final class ChatAnimation {

    private static final FrameClock CLOCK = new FrameClock();

    private static float scrollOffset;
    private static float wheelOffset;
    private static float open = 1f;
    private static boolean wasOpen;

    private static boolean transformed;
    private static boolean scissored;
    private static int visibleLines = 10;
    private static int chatWidth = 320;
    private static float chatScale = 1f;

    private ChatAnimation() {
    }

    /**
     * Height of one chat line in pixels: 9 times spacing plus one, times scale; for example
     * spacing 0.5 and scale 1 give 13.5.
     */
    private static float lineHeight() {
        class_310 mc = class_310.method_1551();
        double spacing = mc.field_1690.method_42546().method_41753();
        double scale = mc.field_1690.method_42554().method_41753();
        return (float) (9.0 * (spacing + 1.0) * scale);
    }

    public static void onLineAdded() {
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        if (!module.animates(module.chat)) {
            return;
        }
        float line = lineHeight();
        // Each new line adds one line height, capped at six lines; at 9 px per line the offset
        // stops at 54.
        scrollOffset = Math.min(scrollOffset + line, line * 6f);
    }

    public static void onScrolled(int direction) {
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        if (!module.animates(module.chatScroll)) {
            return;
        }
        float line = lineHeight();
        // One notch in direction 1 subtracts one line height, and the result is clamped to twelve
        // lines either way (±108 at 9 px).
        wheelOffset = Math.max(-line * 12f, Math.min(line * 12f, wheelOffset - direction * line));
    }

    public static void setBounds(int lines, int width, float scale) {
        visibleLines = lines;
        chatWidth = width;
        chatScale = scale;
    }

    public static void begin(class_332 ctx) {
        AnimationModule module = ModuleManager.get(AnimationModule.class);
        float dt = CLOCK.tick();
        transformed = false;
        scissored = false;

        // When an animation is off, its state is forced to rest so nothing stale shows if it is
        // turned on again.
        if (!module.animates(module.chat)) {
            scrollOffset = 0f;
            open = 1f;
        }
        if (!module.animates(module.chatScroll)) {
            wheelOffset = 0f;
        }
        if (!module.isEnabled()) {
            return;
        }

        boolean chatOpen = class_310.method_1551().field_1755 instanceof class_408;
        // The fade restarts only on the frame the screen becomes a class_408, not on every frame
        // while it stays open.
        if (chatOpen && !wasOpen && module.chat.isOn()) {
            open = 0f;
        }
        wasOpen = chatOpen;

        float speedFactor = module.speedFactor();
        open = Anim.approach(open, 1f, 11f * speedFactor, dt);
        scrollOffset = Anim.approach(scrollOffset, 0f, 14f * speedFactor, dt);
        wheelOffset = Anim.approach(wheelOffset, 0f, 16f * speedFactor, dt);
        // Snaps tiny remainders to exactly zero, because the clipping and early-return checks
        // below test for equality with zero.
        if (Math.abs(wheelOffset) < 0.05f) {
            wheelOffset = 0f;
        }

        float rise = (1f - Anim.easeOutCubic(open)) * 8f;
        // With nothing moving, begin returns with transformed still false, so end does nothing.
        if (scrollOffset < 0.01f && rise < 0.01f && wheelOffset == 0f) {
            return;
        }

        // Clip to the chat area while the wheel offset moves lines outside it
        if (wheelOffset != 0f) {
            int bottom = ctx.method_51443() - 40;
            // The chat area is visibleLines line heights tall, with its bottom 40 px above the
            // screen bottom; 10 lines at 9 px put the top 90 px higher.
            int top = Math.round(bottom - visibleLines * lineHeight());
            // This works out to chatWidth plus 12 times chatScale; 320 at scale 1 gives 332.
            int right = Math.round((chatWidth / chatScale + 12f) * chatScale);
            ctx.method_44379(0, Math.max(0, top), right, bottom + 2);
            scissored = true;
        }
        transformed = true;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0f, scrollOffset + rise + wheelOffset, 0f);
        if (open < 1f) {
            // Alpha runs from 0.35 up to 1 as the eased open value reaches 1.
            RenderSystem.setShaderColor(1f, 1f, 1f, 0.35f + 0.65f * Anim.easeOutCubic(open));
        }
    }

    public static void end(class_332 ctx) {
        if (!transformed) {
            return;
        }
        transformed = false;
        // method_51452 runs while the faded colour is still set, and the colour is reset only
        // after it.
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_51448().method_22909();
        if (scissored) {
            scissored = false;
            ctx.method_44380();
        }
    }

}
