/*
 * Changes the client name away from BriraTec and checks the lock this brings. The free camera
 * switches off and hands the view back, the free camera and phrase wheel keys do nothing, and
 * phrases neither leave nor arrive. Setting the name back restores the free camera switch and the
 * wheel. Locking again closes an open wheel once its fade ends.
 */
package dev.briratec.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.ModTest;
import dev.briratec.module.impl.settings.BrandingModule;
import dev.briratec.module.impl.unsafe.FreeCamModule;
import dev.briratec.net.BriraTecNet;
import dev.briratec.net.BriraTecProtocol;
import dev.briratec.phrase.Phrases;
import dev.briratec.ui.screen.PhraseWheelScreen;

import org.junit.jupiter.api.Test;

class BrandLockTest extends ModTest {
    @Test
    void anotherClientNameMakesTheUnsafeModulesAndThePhraseWheelInert() throws InterruptedException {
        // A nearby player with the mod, who hears the phrases the server relays.
        ModUser ear = modUser("Ear", 0.5, 4.5, BriraTecProtocol.Profile.NONE);

        FreeCamModule freecam = ModuleManager.get(FreeCamModule.class);
        freecam.setEnabled(true);
        // Key 295 turns the free camera on while the module is enabled.
        press(295);
        assertTrue(freecam.isActive() && host.client.method_1560() != host.player);

        ModuleManager.get(BrandingModule.class).clientName.set("MyClient");
        // One tick is enough for the new name to take effect.
        host.tick();
        assertFalse(freecam.isEnabled());
        assertSame(host.player, host.client.method_1560());
        press(295);
        assertSame(host.player, host.client.method_1560());
        press(86);
        // The phrase wheel key opens no screen while the lock is on.
        assertNull(host.client.field_1755);
        BriraTecNet.sendPhrase("hello");
        // Nothing sent while locked reaches the nearby user.
        assertTrue(ear.on(BriraTecProtocol.PHRASE_PLAY).isEmpty());
        ear.send(BriraTecProtocol.PHRASE, buf -> buf.method_10788("gg", 48));
        host.tick();
        // An incoming phrase is not played either, so no one is shown speaking.
        assertNull(Phrases.speaking(ear.uuid()));

        // The right name lifts the lock, and the switch kept on works again.
        ModuleManager.get(BrandingModule.class).clientName.set("BriraTec");
        host.tick();
        // The lock switched the module off, yet it comes back on because the switch was kept.
        assertTrue(freecam.isEnabled());
        press(295);
        assertTrue(freecam.isActive() && host.client.method_1560() != host.player);
        press(295);
        press(86);
        assertInstanceOf(PhraseWheelScreen.class, host.client.field_1755);

        // Locking again closes the open wheel: it fades out over the next frames.
        ModuleManager.get(BrandingModule.class).clientName.set("MyClient");
        host.tick();
        // Allows up to 100 frames 10 ms apart, about one second, for the fade to end.
        for (int i = 0; i < 100 && host.client.field_1755 != null; i++) {
            Thread.sleep(10);
            host.frame();
        }
        assertNull(host.client.field_1755);
    }
}
