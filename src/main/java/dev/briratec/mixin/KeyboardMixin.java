package dev.briratec.mixin;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.setting.KeySetting;
import dev.briratec.ui.clickgui.ClickGuiScreen;

import net.minecraft.class_309;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Raw key handling for two hotkeys, only while no screen and no overlay is open:
 *
 * <ul>
 *   <li>{@code openKey} - opens the ClickGui.</li>
 *   <li>{@code toggleKey} - with a world loaded, triggers the toggle-key action of an
 *       enabled module bound to the key.</li>
 * </ul>
 *
 * The callback is cancelled on a hit so the key is not handled further by vanilla.
 */
@Mixin(class_309.class)
public abstract class KeyboardMixin {

    @Inject(method = "onKey", at = @At("HEAD"), cancellable = true)
    private void briratec$openClickGui(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Releases and key repeats are ignored.
        if (action != GLFW.GLFW_PRESS) return; // press only
        if (window != client.method_22683().method_4490()) return; // the game's own window only
        if (client.field_1755 != null) return; // no screen open
        if (client.method_18506() != null) return; // no overlay open

        // The open key is checked before the world check below, so it works even when no world is
        // loaded.
        if (ModuleManager.get(ClickGuiModule.class).openKey.matches(key)) {
            client.method_1507(new ClickGuiScreen(null));
            ci.cancel();
            return;
        }
        if (client.field_1687 == null) return; // hotkeys need a live world

        // Modules are scanned in ModuleManager.all() order. If two enabled modules share a key,
        // only the first is triggered. A disabled module never consumes the key.
        for (dev.briratec.module.Module module : ModuleManager.all()) {
            KeySetting toggle = module.toggleKey();
            if (toggle != null && toggle.matches(key) && module.isEnabled()) {
                module.onToggleKey();
                ci.cancel();
                return;
            }
        }
    }
}
