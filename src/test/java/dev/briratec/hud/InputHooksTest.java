/*
 * Calls the mod's mixin hook methods directly by name through ModTest's hook helper, on anonymous
 * subclasses of each mixin, passing the arguments the game would pass. Operation lambdas record
 * whether a hook let the game's own call through, and callback objects carry what it cancelled or
 * returned. Each test then checks the outcome on the shared host: the vertices drawn, the hand
 * matrix, HUD text, packets relayed to another mod user, or which entity holds the camera.
 */
package dev.briratec.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.briratec.ModTest;
import dev.briratec.crosshair.CrosshairData;
import dev.briratec.hud.impl.KeystrokesHud;
import dev.briratec.mixin.ClientPlayNetworkHandlerMixin;
import dev.briratec.mixin.GameRendererMixin;
import dev.briratec.mixin.HeldItemRendererMixin;
import dev.briratec.mixin.InGameHudMixin;
import dev.briratec.mixin.MinecraftClientMixin;
import dev.briratec.mixin.MouseMixin;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.unsafe.FreeCamModule;
import dev.briratec.module.impl.visuals.CrosshairModule;
import dev.briratec.module.impl.visuals.HandPositionModule;
import dev.briratec.net.BriraTecProtocol;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2775;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class InputHooksTest extends ModTest {
    @Test
    void customCrosshairIsDrawnAtTheScreenCentreInPlaceOfTheGames() {
        InGameHudMixin hud = new InGameHudMixin() { };
        CrosshairModule module = ModuleManager.get(CrosshairModule.class);
        boolean[] vanilla = {false};
        Operation<Void> game = args -> {
            vanilla[0] = true;
            return null;
        };
        class_332 ctx = new class_332(host.client, host.client.method_22940().method_23000());
        // The same arguments, packed for the attack indicator hook, which returns whether the game
        // should draw its indicator.
        Object[] vanillaCrosshair = {ctx, null, 313, 173, 0, 0, 15, 15};

        // Off by default: the game's own crosshair and its attack indicator.
        class_286.drawn().clear();
        // While the module is disabled, the hook passes the call through to the game's crosshair
        // and draws nothing of its own.
        hook(hud, "briratec$customCrosshair", ctx, null, 313, 173, 0, 0, 15, 15, game);
        assertTrue(vanilla[0]);
        assertTrue(class_286.drawn().isEmpty());
        assertTrue((boolean) hook(hud, "briratec$attackIndicator", vanillaCrosshair));

        // One red pixel right of the centre cell, 2 crosshair units a pixel, 2 screen pixels a unit.
        CrosshairData one = new CrosshairData("One", 15);
        // On a 15-cell crosshair the centre cell is 7,7, so 8,7 is the cell one to its right.
        one.set(8, 7, 0xFFFF0000);
        module.setActive(module.addCrosshair(one));
        module.setEnabled(true);
        vanilla[0] = false;
        hook(hud, "briratec$customCrosshair", ctx, null, 313, 173, 0, 0, 15, 15, game);
        assertFalse(vanilla[0]);
        List<class_287.Vertex> cell = class_286.drawn().get(0).vertices();
        // The one filled cell comes out as six vertices, all red, lying within one unit to the
        // right of the screen centre at 320, 180.
        assertEquals(6, cell.size());
        for (class_287.Vertex v : cell) {
            assertEquals(0xFFFF0000, v.argb());
            assertTrue(v.x() >= 320.5f && v.x() <= 321.5f && v.y() >= 179.5f && v.y() <= 180.5f, v.toString());
        }
        // The game's attack indicator still shows over a custom crosshair until that setting is
        // turned off.
        assertTrue((boolean) hook(hud, "briratec$attackIndicator", vanillaCrosshair));
        module.attackIndicator.set(false);
        assertFalse((boolean) hook(hud, "briratec$attackIndicator", vanillaCrosshair));
    }

    @Test
    void handTransformMovesEachArmsMatrix() {
        HandPositionModule hands = ModuleManager.get(HandPositionModule.class);
        // Only the right arm is moved and only the left arm is scaled, so each case shows which
        // arm's settings were used.
        hands.current(class_1306.field_6183).move(0.2f, 0f);
        hands.current(class_1306.field_6182).scaleBy(2f);
        HeldItemRendererMixin renderer = new HeldItemRendererMixin() { };

        class_4587 right = new class_4587();
        hook(renderer, "briratec$handPosition", host.player, 0f, 0f, class_1268.field_5808, 0f, class_1799.field_8037, 0f,
                right, null, 0, ci());
        // A right-handed main hand takes the right arm's 0.2 shift as the matrix's x translation.
        assertEquals(0.2f, right.method_23760().method_23761().m30(), 1e-5f);

        // A left-handed player's main hand: scaled about the pivot mirrored to the left.
        host.player.mainArm = class_1306.field_6182;
        class_4587 left = new class_4587();
        hook(renderer, "briratec$handPosition", host.player, 0f, 0f, class_1268.field_5808, 0f, class_1799.field_8037, 0f,
                left, null, 0, ci());
        // Restored before the assertions so that a failure cannot leave the player left-handed.
        host.player.mainArm = class_1306.field_6183;
        Matrix4f m = left.method_23760().method_23761();
        assertEquals(2f, m.m00(), 1e-5f);
        // Scaling by s about a pivot p adds p(1 - s) to the translation. With s at 2 that is -p,
        // so 0.56 puts the pivot at x -0.56, left of centre.
        assertEquals(0.56f, m.m30(), 1e-5f);
    }

    @Test
    void mousePressesShowAsClicksPerSecond() throws InterruptedException {
        ModuleManager.get(KeystrokesHud.class).setEnabled(true);
        MouseMixin mouse = new MouseMixin() { };
        for (int i = 0; i < 3; i++) {
            // Each round sends a press of button 0 (action 1), then a release (action 0). Only
            // presses count, so the result is 3 CPS, not 6.
            hook(mouse, "briratec$countClick", 1L, 0, 1, 0, ci());
            hook(mouse, "briratec$countClick", 1L, 0, 0, 0, ci());
        }
        // One press of button 1 gives the second counter its 1 CPS.
        hook(mouse, "briratec$countClick", 1L, 1, 1, 0, ci());
        // A frame, a pause and another frame let the HUD take in the clicks before its text is
        // read.
        frame(1);
        Thread.sleep(100);
        String shown = frame(1).shown();
        assertTrue(shown.contains("3 CPS") && shown.contains("1 CPS"), shown);
    }

    @Test
    void itemsThePlayerPicksUpAreShown() throws InterruptedException {
        // The stack holds 5, but the shown count comes from the pickup packet, not from the stack.
        class_1542 item = new class_1542(host.world, 1.5, 64, 1.5, new class_1799(class_1802.field_22027, 5));
        host.world.addEntity(item);
        ClientPlayNetworkHandlerMixin handler = new ClientPlayNetworkHandlerMixin() { };
        // Another entity's pickup is not the player's.
        hook(handler, "briratec$pickupNotification", new class_2775(item.method_5628(), item.method_5628() + 1000, 2), ci());
        // The player collects this one with a count of 3, so ×3 shows while ×2 and ×5 do not.
        hook(handler, "briratec$pickupNotification", new class_2775(item.method_5628(), host.player.method_5628(), 3), ci());
        frame(1);
        Thread.sleep(100);
        String shown = frame(1).shown();
        assertTrue(shown.contains("×3") && !shown.contains("×2") && !shown.contains("×5"), shown);
    }

    @Test
    void markerKeyPlacesAMarkerWhereThePlayerLooksAndSendsIt() throws InterruptedException {
        ModUser friend = modUser("Friend", 2.5, 2.5, BriraTecProtocol.Profile.NONE);
        // The eyes at z 0 look along +z at a block whose face is 3 blocks away.
        host.player.method_5808(0.5, 64.0, 0.0, 0f, 0f);
        host.world.setBlock(new class_2338(0, 65, 3), class_7923.field_41175.method_10223(class_2960.method_12829("minecraft:stone")));

        host.tick(); // the game ticks in this world already
        // Pressing 71 places the marker and sends it to the server, which relays it to the friend.
        press(71);
        List<class_2540> relayed = friend.on(BriraTecProtocol.MARKER_SHOW);
        assertEquals(1, relayed.size());
        class_2540 buf = relayed.get(0);
        // The relayed packet holds the sender's id, then x, y and z: the player's x, the y of the
        // point the player looks from, and z near the block face at 3.
        assertEquals(host.player.method_5667(), buf.method_10790());
        assertEquals(0.5, buf.readDouble(), 1e-6);
        assertEquals(host.player.method_33571().field_1351, buf.readDouble(), 1e-6);
        assertEquals(3.0, buf.readDouble(), 0.02);
        // Shown once it has popped in.
        Thread.sleep(300);
        assertTrue(frame(1).shown().contains("3m"));
    }

    @Test
    void freeCameraTakesTheViewMovesWithTheKeysAndBlocksActions() throws InterruptedException {
        FreeCamModule freeCam = ModuleManager.get(FreeCamModule.class);
        freeCam.setEnabled(true);
        press(295);
        class_1297 camera = host.client.method_1560();
        assertNotSame(host.player, camera);
        float yaw = host.player.method_36454();
        double playerZ = host.player.method_23321();

        boolean[] playerTurned = {false};
        // Mouse deltas of 100 and 20 turn the free camera instead of the player, whose own turn
        // operation is never called.
        hook(new MouseMixin() { }, "briratec$freeCamLook", host.player, 100.0, 20.0, (Operation<Void>) args -> {
            playerTurned[0] = true;
            return null;
        });
        assertFalse(playerTurned[0]);
        // A delta of 100 turned the camera by 15, which is 0.15 per unit.
        assertEquals(yaw + 15f, camera.method_36454(), 1e-4f);
        assertEquals(yaw, host.player.method_36454());

        GameRendererMixin renderer = new GameRendererMixin() { };
        double z = camera.method_23321();
        // Holding 87 while the render hook runs five times, about 20 ms apart, moves the camera
        // more than 0.1 along z.
        host.pressKey(87);
        for (int i = 0; i < 5; i++) {
            hook(renderer, "briratec$moveFreeCam", 0f, 0L, new class_4587(), ci());
            Thread.sleep(20);
        }
        host.releaseKey(87);
        assertTrue(camera.method_23321() > z + 0.1, "flew forward");
        assertEquals(playerZ, host.player.method_23321());

        CallbackInfoReturnable<Boolean> attack = new CallbackInfoReturnable<>("doAttack", true);
        hook(new MinecraftClientMixin() { }, "briratec$noAttackInFreeCam", attack);
        // The attack callback starts at true and the hook sets it to false, so attacks are blocked
        // while the free camera is on.
        assertFalse(attack.getReturnValue());

        press(295);
        // Pressing 295 again hands the camera back to the player.
        assertSame(host.player, host.client.method_1560());
    }
}
