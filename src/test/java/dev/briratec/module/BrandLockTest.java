package dev.briratec.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.mixin.KeyboardMixin;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.unsafe.FreeCamModule;
import dev.briratec.net.BriraTecNet;
import dev.briratec.net.BriraTecProtocol;
import dev.briratec.phrase.Phrases;
import dev.briratec.ui.screen.PhraseWheelScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class BrandLockTest extends ModTest {
    private static void press(int key) {
        hook(new KeyboardMixin() { }, "briratec$openClickGui", host.client.method_22683().method_4490(), key, 0, 1, 0,
                new CallbackInfo("onKey", true));
    }

    private static void send(class_3222 player, class_2960 channel, String phrase) {
        class_2540 buf = PacketByteBufs.create();
        if (phrase == null) BriraTecProtocol.Profile.NONE.write(buf);
        else buf.method_10788(phrase, 48);
        ServerPlayNetworking.receive(player, channel, buf);
    }

    @Test
    void anotherClientNameMakesTheUnsafeModulesAndThePhraseWheelInert() throws InterruptedException {
        // A nearby player with the mod, who hears the phrases the server relays.
        List<class_2960> heard = new ArrayList<>();
        UUID uuid = host.addPlayer("Ear", 0.5, 64.0, 4.5, new class_3244.Connection() {
            @Override
            public boolean canReceive(class_2960 channel) {
                return true;
            }

            @Override
            public void deliver(class_2960 channel, class_2540 buf) {
                heard.add(channel);
            }
        }).method_5667();
        class_3222 ear = host.server.method_3760().method_14602(uuid);
        send(ear, BriraTecProtocol.PROFILE, null);

        FreeCamModule freecam = ModuleManager.get(FreeCamModule.class);
        freecam.setEnabled(true);
        press(295);
        assertTrue(freecam.isActive() && host.client.method_1560() != host.player);

        ModuleManager.get(BrandingModule.class).clientName.set("MyClient");
        host.tick();
        assertFalse(freecam.isEnabled());
        assertSame(host.player, host.client.method_1560());
        press(295);
        assertSame(host.player, host.client.method_1560());
        press(86);
        assertNull(host.client.field_1755);
        BriraTecNet.sendPhrase("hello");
        assertFalse(heard.contains(BriraTecProtocol.PHRASE_PLAY));
        send(ear, BriraTecProtocol.PHRASE, "gg");
        host.tick();
        assertNull(Phrases.speaking(uuid));

        // The right name lifts the lock, and the switch kept on works again.
        ModuleManager.get(BrandingModule.class).clientName.set("BriraTec");
        host.tick();
        assertTrue(freecam.isEnabled());
        press(295);
        assertTrue(freecam.isActive() && host.client.method_1560() != host.player);
        press(295);
        press(86);
        assertInstanceOf(PhraseWheelScreen.class, host.client.field_1755);

        // Locking again closes the open wheel: it fades out over the next frames.
        ModuleManager.get(BrandingModule.class).clientName.set("MyClient");
        host.tick();
        for (int i = 0; i < 100 && host.client.field_1755 != null; i++) {
            Thread.sleep(10);
            host.frame();
        }
        assertNull(host.client.field_1755);
    }
}
