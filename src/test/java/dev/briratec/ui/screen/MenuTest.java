/*
 * Runs the mod's menu screens through a headless host built once for the whole class, with a
 * client class generated from bytecode before the host starts. Every test drives the client by
 * calling method_1507 (setScreen) and reading field_1755 (the current screen). Because the host
 * and its client are shared, each test first sets its own starting screen, and any test that joins
 * a world leaves it again.
 */
package dev.briratec.ui.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.TestFrames;
import dev.briratec.mixin.MinecraftClientMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ConfigModule;
import dev.briratec.module.impl.settings.ThemeModule;
import dev.briratec.ui.clickgui.ClickGuiScreen;

import java.lang.invoke.MethodHandles;
import java.nio.file.Path;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_426;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4749;
import net.minecraft.class_500;
import net.minecraft.class_526;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import standin.Host;

/**
 * The client's menu in place of the title screen, the vanilla title screen, the chat screen's HUD
 * editor button and the config screen. The host's client here carries
 * {@link MinecraftClientMixin}'s title-screen handler as the applied mixin would: a client subclass
 * whose setScreen passes its argument through a copy of the handler's bytecode first.
 */
class MenuTest {
    /**
     * It is static, so JUnit makes one directory for the class, and the host's config lives under
     * it for every test.
     */
    @TempDir
    static Path runDir;
    /**
     * This is one client for all tests, so screen, world and settings carry over from test to
     * test.
     */
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // The class is generated first because the client factory passed to Host.start constructs
        // it reflectively.
        Class<?> client = clientWithTitleMixin();
        host = Host.start(runDir.resolve("config"), window -> {
            try {
                return (class_310) client.getConstructor(class_1041.class).newInstance(window);
            } catch (ReflectiveOperationException e) {
                // The lambda cannot throw checked exceptions, so reflective failures are rethrown
                // unchecked and fail the setup.
                throw new IllegalStateException(e);
            }
        });
    }

    /** class_310 with setScreen(s) = super.setScreen(briratec$replaceTitleScreen(s)), the handler copied over. */
    private static Class<?> clientWithTitleMixin() throws Exception {
        String owner = "net/minecraft/class_310";
        // Lookup.defineClass only accepts a class in the lookup class's own package, so this name
        // must stay in dev/briratec/ui/screen.
        String name = "dev/briratec/ui/screen/TitleMixinClient";
        String screen = "Lnet/minecraft/class_437;";
        ClassNode mixin = new ClassNode();
        // Frames are skipped here because COMPUTE_FRAMES rebuilds them for the new class.
        new ClassReader(MinecraftClientMixin.class.getName()).accept(mixin, ClassReader.SKIP_FRAMES);
        // orElseThrow fails the setup if the mixin has no method with this name.
        MethodNode handler = mixin.methods.stream().filter(m -> m.name.equals("briratec$replaceTitleScreen")).findFirst().orElseThrow();
        // This drops the debug table, whose slot 0 entry still names the mixin class rather than
        // the generated one.
        handler.localVariables = null;

        // COMPUTE_FRAMES also computes max stack and locals, which is why both visitMaxs calls
        // pass 0, 0.
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        out.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, owner, null);
        // The constructor only forwards the window to class_310's constructor.
        var init = out.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Lnet/minecraft/class_1041;)V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitVarInsn(Opcodes.ALOAD, 1);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, owner, "<init>", "(Lnet/minecraft/class_1041;)V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        var set = out.visitMethod(Opcodes.ACC_PUBLIC, "method_1507", "(" + screen + ")V", null, null);
        // The first `this` is the receiver of the super call, and the second, with the screen
        // argument, feeds the handler. The handler's return value stays on the stack as the super
        // call's argument, so its descriptor must take a screen and return one.
        set.visitVarInsn(Opcodes.ALOAD, 0);
        set.visitVarInsn(Opcodes.ALOAD, 0);
        set.visitVarInsn(Opcodes.ALOAD, 1);
        // INVOKESPECIAL on the generated class reaches the copied handler even if it is private.
        set.visitMethodInsn(Opcodes.INVOKESPECIAL, name, handler.name, handler.desc, false);
        set.visitMethodInsn(Opcodes.INVOKESPECIAL, owner, "method_1507", "(" + screen + ")V", false);
        set.visitInsn(Opcodes.RETURN);
        set.visitMaxs(0, 0);
        // This copies the handler's instructions into the new class, where they now run with the
        // generated client as `this`.
        handler.accept(out);
        out.visitEnd();
        return MethodHandles.lookup().defineClass(out.toByteArray());
    }

    /** Frames a tenth of a second apart, so the screen's own clock runs. */
    private static class_332 frames(int count) throws InterruptedException {
        return TestFrames.frames(host, count, 100);
    }

    private static void click(class_332 frame, String prefix) {
        TestFrames.click(host, frame, prefix);
    }

    /** The menu's icon bar at 640x360: five 22 px boxes 8 px apart, centred, 236 px down. */
    private static void clickIcon(int index) {
        // Five 22 px boxes with four 8 px gaps span 142 px. Centred in 640 px they start at x=249,
        // so box i is centred at 249+11+30i, which is 260+30i.
        host.click(260 + 30 * index, 236, 0);
    }

    @Test
    void menuTakesTheTitleScreensPlaceAndOpensEachEntry() throws Exception {
        host.client.method_1507(new class_442(true));
        BriraTecMainMenu menu = assertInstanceOf(BriraTecMainMenu.class, host.client.field_1755);
        // Sixteen frames give the menu 1.6 s of its own clock before its text is read.
        class_332 frame = frames(16);
        assertTrue(frame.shown().contains("Copyright Mojang AB"), frame.shown());

        click(frame, "Singleplayer");
        assertInstanceOf(class_526.class, host.client.field_1755);
        // The same menu instance is reopened, so the button positions read from the earlier frame
        // still hold.
        host.client.method_1507(menu);
        click(frame, "Multiplayer");
        assertInstanceOf(class_4749.class, host.client.field_1755);
        // With field_21840 unset, Multiplayer opened class_4749; once it is true, the same click
        // opens class_500.
        host.client.field_1690.field_21840 = true;
        host.client.method_1507(menu);
        click(frame, "Multiplayer");
        assertInstanceOf(class_500.class, host.client.field_1755);

        // Icons 0 to 3 open these screens in order. Icon 4, checked below, stops the client.
        Class<?>[] opened = {ClickGuiScreen.class, class_429.class, class_426.class, VanillaTitleScreen.class};
        for (int i = 0; i < opened.length; i++) {
            host.client.method_1507(menu);
            clickIcon(i);
            assertInstanceOf(opened[i], host.client.field_1755);
        }
        host.client.method_1507(menu);
        clickIcon(4);
        assertFalse(host.client.running);
    }

    @Test
    void titleScreenDecisionFollowsTheMixin() {
        // With no world joined, a null screen is replaced by the menu.
        host.client.method_1507(null);
        assertInstanceOf(BriraTecMainMenu.class, host.client.field_1755);
        host.join("Player");
        // Once in a world, null passes through unchanged, and so does the chat screen below. A
        // title screen is still replaced.
        assertNull(host.client.field_1755);
        host.client.method_1507(new class_408(""));
        assertInstanceOf(class_408.class, host.client.field_1755);
        host.client.method_1507(new class_442(true));
        assertInstanceOf(BriraTecMainMenu.class, host.client.field_1755);
        host.leave();
        host.client.method_1507(null);
        assertInstanceOf(BriraTecMainMenu.class, host.client.field_1755);
    }

    @Test
    void vanillaTitleScreenLeadsBackToTheMenu() {
        host.client.method_1507(new VanillaTitleScreen());
        assertInstanceOf(VanillaTitleScreen.class, host.client.field_1755);
        class_332 frame = host.frame();
        click(frame, "Back to BriraTec");
        assertInstanceOf(BriraTecMainMenu.class, host.client.field_1755);
    }

    @Test
    void chatScreenInAWorldGetsTheHudEditorButton() {
        host.client.method_1507(new class_408(""));
        // Outside a world, the chat screen has no HUD editor button.
        assertFalse(host.frame().shown().contains("Edit HUD"));
        host.join("Player");
        // The finally block leaves the world even when an assertion fails, so later tests do not
        // start inside one.
        try {
            host.client.method_1507(new class_408(""));
            click(host.frame(), "Edit HUD");
            assertInstanceOf(HudEditorScreen.class, host.client.field_1755);
        } finally {
            host.leave();
        }
    }

    @Test
    void configScreenSharesAppliesAndResetsWithConfirmation() throws Exception {
        ThemeModule theme = ModuleManager.get(ThemeModule.class);
        host.client.method_1507(null);
        // This menu is kept so the test can check that Escape returns to this exact instance.
        class_437 menu = host.client.field_1755;
        // Preset 2 is set before the code is generated, so applying the code later must bring back
        // 2.
        theme.preset.set(2);
        ModuleManager.get(ConfigModule.class).manage.run();
        assertInstanceOf(ConfigScreen.class, host.client.field_1755);
        class_332 frame = frames(4);

        click(frame, "Generate");
        String code = host.client.field_1774.method_1460();
        assertTrue(code.startsWith("KVCFG1:"), code);
        assertTrue(frames(1).shown().contains("Copied to the clipboard"));
        // The clipboard is emptied so that Copy is shown to write the code again.
        host.client.field_1774.method_1455("");
        click(frame, "Copy");
        assertEquals(code, host.client.field_1774.method_1460());

        // Switching to 3 makes the effect of Cancel and Apply visible in the preset index.
        theme.preset.set(3);
        click(frame, "Paste");
        frame = frames(1);
        assertTrue(frame.shown().contains("BriraTec 1.0.0, created"), frame.shown());
        click(frame, "Cancel");
        frame = frames(1);
        assertFalse(frame.shown().contains("created"), frame.shown());
        // Cancel on the pasted code's summary leaves the settings untouched.
        assertEquals(3, theme.preset.index());
        click(frame, "Paste");
        click(frames(1), "Apply");
        assertEquals(2, theme.preset.index());
        assertTrue(frames(1).shown().contains("settings applied"));

        host.client.field_1774.method_1455("not a code");
        click(frame, "Paste");
        frame = frames(1);
        assertTrue(frame.shown().contains("That is not a BriraTec config code"), frame.shown());
        // An unreadable code shows an error and no Apply button.
        assertFalse(frame.shown().contains("Apply"));

        click(frame, "Reset everything");
        frame = frames(3);
        assertTrue(frame.shown().contains("Reset everything?"), frame.shown());
        click(frame, "Cancel");
        // Cancelling the confirmation keeps preset 2. Confirming with Reset sets it back to 0.
        assertEquals(2, theme.preset.index());
        click(frames(3), "Reset everything");
        click(frames(3), "Reset");
        assertEquals(0, theme.preset.index());
        assertTrue(frames(1).shown().contains("All settings were reset"));

        // Key 256 is GLFW's Escape, which closes the config screen and returns to the menu it was
        // opened from.
        host.pressKey(256);
        frames(5);
        assertSame(menu, host.client.field_1755);
    }
}
