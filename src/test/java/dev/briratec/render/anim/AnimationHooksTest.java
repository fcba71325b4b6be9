/*
 * Drives the mod's animation mixin hooks directly through the inherited hook helper. Each test
 * uses hand-built mixin instances and fresh class_332 contexts, then reads back where texts were
 * drawn or what the hooks returned. The animations run on wall-clock time, so the tests sleep
 * between frames rather than counting them. Each test checks a position, a fade, a slide or a zoom
 * partway through and again once it has settled.
 */
package dev.briratec.render.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.briratec.ModTest;
import dev.briratec.TestFrames;
import dev.briratec.mixin.CameraMixin;
import dev.briratec.mixin.ChatHudMixin;
import dev.briratec.mixin.GameOptionsMixin;
import dev.briratec.mixin.InGameHudMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.AnimationModule;

import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_465;
import net.minecraft.class_5498;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class AnimationHooksTest extends ModTest {
    /**
     * A single instance is shared by every test that calls a HUD hook, so all of those hooks run
     * against the same object.
     */
    private static final InGameHudMixin HUD = new InGameHudMixin() { };

    private static class_332 context() {
        // Each call builds a new context, so its texts() holds only what was drawn through it and
        // index 0 is the first draw.
        return new class_332(host.client, host.client.method_22940().method_23000());
    }

    /** Frames a little apart, as the game draws them, since the animations run on real time. */
    private static void frames(int count) throws InterruptedException {
        // Each frame is 20 ms apart, so for example 25 frames give the animations about half a
        // second.
        TestFrames.frames(host, count, 20);
    }

    /** Where the hotbar hook puts a hotbar drawn at y 300. */
    private static float hotbarY() {
        class_332 ctx = context();
        // Stands in for the wrapped hotbar draw. It draws into args[2], which is ctx, passed third
        // to the hook below, so the recorded y is 300 plus whatever offset the hook applied.
        Operation<Void> draw = args -> {
            ((class_332) args[2]).method_51433(host.client.field_1772, "hotbar", 0, 300, -1, false);
            return null;
        };
        hook(HUD, "briratec$animateHotbar", host.client.field_1705, 0f, ctx, draw);
        return ctx.texts().get(0).y();
    }

    @Test
    void chatLineSlidesInAndClearChatEmptiesTheChat() {
        // The overrides return fixed numbers, so the chat hooks compute their layout from
        // constants instead of game state.
        ChatHudMixin chat = new ChatHudMixin() {
            @Override public int method_1813() { return 10; }
            @Override public int method_1811() { return 320; }
            @Override public double method_1814() { return 1.0; }
        };
        class_332 ctx = context();
        // Registers "hi" as a freshly added line, so the begin/end pair below animates its slide.
        hook(chat, "briratec$lineAdded", class_2561.method_43470("hi"), null, 0, null, false, ci());
        // Text drawn between begin and end is shifted by the slide; text drawn after end is not.
        hook(chat, "briratec$beginChatAnimation", ctx, 0, 0, 0, ci());
        ctx.method_51433(host.client.field_1772, "hi", 0, 100, -1, false);
        hook(chat, "briratec$endChatAnimation", ctx, 0, 0, 0, ci());
        ctx.method_51433(host.client.field_1772, "later", 0, 100, -1, false);
        // The new line starts one line height (9) lower; the push is undone at the end.
        assertEquals(109f, ctx.texts().get(0).y(), 0.5f);
        assertEquals(100f, ctx.texts().get(1).y());

        // Puts a message straight into the list so that clearChat has something to remove.
        host.client.field_1705.method_1743().messages.add(class_2561.method_43470("old"));
        ModuleManager.get(AnimationModule.class).clearChat.run();
        assertTrue(host.client.field_1705.method_1743().messages.isEmpty());
    }

    @Test
    void hotbarSlidesOutUnderAnInventoryAndItsSelectorSlidesToTheSlot() throws InterruptedException {
        host.client.method_1507(new class_465(class_2561.method_43470("Inventory")) { });
        // About half a second of frames lets the slide finish; hotbarY() above 340 means the
        // hotbar sits at least 40 px below where it would be drawn.
        frames(25);
        assertTrue(hotbarY() > 340f, "hidden under the inventory");
        host.client.method_1507(null);
        frames(25);
        assertEquals(300f, hotbarY(), 1f);

        // Slot 0 is held for two frames so the selector has settled before the jump to slot 4
        // starts a slide.
        host.player.method_31548().field_7545 = 0;
        frames(2);
        host.player.method_31548().field_7545 = 4;
        frame(0);
        // The hook is given 80 as the target x and returns the current, still-moving x.
        int x = (int) hook(HUD, "briratec$slideSelector", 80);
        assertTrue(x < 80 && x > 0, "mid-slide: " + x);
        frames(15);
        assertEquals(80, (int) hook(HUD, "briratec$slideSelector", 80));
    }

    @Test
    void tabListFadesOutAfterRelease() throws InterruptedException {
        class_355 list = host.client.field_1705.method_1750();
        // Tab held: each frame the game draws the list through the hook, then the HUD callbacks run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            class_332 shown = context();
            // The wrapped operation draws the list into shown, so the assertions can tell the
            // hook's drawing apart from a second one by the HUD frame.
            hook(HUD, "briratec$animateTab", list, shown, 640, host.world.method_8428(), null, (Operation<Void>) args -> {
                list.method_1919(shown, 640, host.world.method_8428(), null);
                return null;
            });
            assertTrue(shown.shown().contains("Player"));
            assertFalse(frame(0).shown().contains("Player"), "drawn once, by the game");
        }
        // Released: the list keeps being drawn while it fades, then stops.
        Thread.sleep(20);
        // No hook call happens after the release, so any list seen here is drawn by the fade on
        // its own.
        assertTrue(frame(0).shown().contains("Player"));
        frames(30);
        assertFalse(frame(0).shown().contains("Player"));
    }

    @Test
    void perspectiveZoomHoldsBackTheFirstSwitchToFirstPerson() throws InterruptedException {
        class_315 options = host.client.field_1690;
        GameOptionsMixin optionsHook = new GameOptionsMixin() { };
        CameraMixin camera = new CameraMixin() { };
        options.method_31043(class_5498.field_26666);

        CallbackInfo ci = ci();
        // The first switch request is cancelled and held back while the camera zooms in.
        hook(optionsHook, "briratec$animatePerspective", class_5498.field_26664, ci);
        assertTrue(ci.isCancelled());
        double previous = 4.0;
        // Polls for up to 40 steps of 20 ms, stopping once method_31034() is true, and checks that
        // the distance returned for a base of 4.0 never grows.
        for (int i = 0; i < 40 && !options.method_31044().method_31034(); i++) {
            Thread.sleep(20);
            double distance = (double) hook(camera, "briratec$perspectiveDistance", 4.0);
            assertTrue(distance <= previous, "zooming in");
            previous = distance;
        }
        assertEquals(class_5498.field_26664, options.method_31044());

        // A second request while the zoom-in runs switches to first person at once.
        options.method_31043(class_5498.field_26666);
        hook(optionsHook, "briratec$animatePerspective", class_5498.field_26664, ci());
        hook(optionsHook, "briratec$animatePerspective", class_5498.field_26664, ci());
        assertEquals(class_5498.field_26664, options.method_31044());
    }
}
