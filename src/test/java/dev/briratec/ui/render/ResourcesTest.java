/*
 * Checks that textures the mod paints are registered under their BriraTec.id paths with the
 * expected pixels, and that its core shaders are loaded with the uniforms their callers use. The
 * image helper looks up a texture, asserts that it exists and returns its image. The tests draw
 * frames, or open the main menu and wait, before reading anything back. Shader checks read
 * uniforms by name from the Shaders accessors.
 */
package dev.briratec.ui.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.briratec.BriraTec;
import dev.briratec.ModTest;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.visuals.HitFxModule;
import dev.briratec.ui.background.CherryGrovePainter;
import dev.briratec.ui.screen.BriraTecMainMenu;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;

import org.junit.jupiter.api.Test;

/** The textures the mod paints and the core shaders it loads, as the game would find them. */
class ResourcesTest extends ModTest {
    private static class_1011 image(String path) {
        // Any texture that is not a class_1043 would fail this cast with a ClassCastException.
        class_1043 texture = (class_1043) host.client.method_1531().texture(BriraTec.id(path));
        assertNotNull(texture, path);
        return texture.image();
    }

    @Test
    void overlaysAndCombatEffectsAreUploadedUnderTheirIdsWithThePaintedPixels() {
        // A frame is drawn first, since the lookups below expect the textures to be registered by
        // then.
        frame(1);
        // White with the shape in alpha, stored as the game keeps pixels (0xAABBGGRR).
        assertEquals(0xFFFFFFFF, image("generated/radial").pixel(128, 128));
        assertEquals(0x00FFFFFF, image("generated/radial").pixel(0, 0));
        assertEquals(0, image("generated/vignette").pixel(160, 90) >>> 24);
        assertTrue(image("generated/vignette").pixel(0, 0) >>> 24 > 200);

        // Enabling the module and firing an attack through the Fabric callback makes the combat
        // atlas get built, and the next frame uploads it.
        ModuleManager.get(HitFxModule.class).setEnabled(true);
        class_1309 target = new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), host.world, 20.0F);
        target.method_5808(0.5, 64, 2.5, 0, 0);
        host.world.addEntity(target);
        AttackEntityCallback.EVENT.invoker().interact(host.player, host.world, class_1268.field_5808, target, null);
        frame(1);
        class_1011 atlas = image("generated/combat_fx");
        // A width of 384 is six 64 px cells side by side, so the last cell spans x 320 to 383.
        assertEquals(384, atlas.width());
        // The last cell is the square: full inside, empty at its corner.
        assertEquals(0xFFFFFFFF, atlas.pixel(5 * 64 + 32, 32));
        assertEquals(0x00FFFFFF, atlas.pixel(5 * 64, 0));
    }

    @Test
    void mainMenuBackgroundLayersAreUploadedAsThePainterPaintedThem() throws InterruptedException {
        host.client.method_1507(new BriraTecMainMenu());
        // Polls up to 400 times at 50 ms, about 20 seconds, until the foreground layer's texture
        // is registered.
        for (int i = 0; i < 400 && host.client.method_1531().texture(BriraTec.id("generated/bg_foreground")) == null; i++) {
            Thread.sleep(50);
            host.frame();
        }
        // Paints the layers again with the same seed, so the uploaded images can be compared pixel
        // for pixel.
        int[][] painted = CherryGrovePainter.paint(118152041034600L);
        String[] ids = {"generated/bg_sky", "generated/bg_hills", "generated/bg_foreground"};
        for (int layer = 0; layer < ids.length; layer++) {
            class_1011 image = image(ids[layer]);
            int[] uploaded = new int[960 * 540];
            for (int i = 0; i < uploaded.length; i++) {
                int abgr = image.pixel(i % 960, i / 960);
                // Turns the stored ABGR value into ARGB by keeping alpha and green and swapping
                // the red and blue bytes. For example, 0xFF112233 becomes 0xFF332211.
                uploaded[i] = (abgr & 0xFF00FF00) | (abgr >> 16 & 0xFF) | (abgr & 0xFF) << 16;
            }
            assertArrayEquals(painted[layer], uploaded, ids[layer]);
        }
        // Closes the menu so that later tests start with no screen open.
        host.client.method_1507(null);
    }

    @Test
    void coreShadersLoadWithTheUniformsTheirCallersSet() {
        // The watermark's panel, once it has faded in.
        frame(2);
        // The second frame gives the watermark's panel time to fade in, so a rounded rectangle has
        // been drawn and has set its Rect uniform.
        frame(2);
        assertNotNull(Shaders.textured());
        float[] rect = Shaders.rounded().method_34582("Rect").values();
        assertTrue(rect[2] > 0 && rect[3] > 0, "a rounded rectangle was drawn with its size");
        assertNotNull(Shaders.rounded().method_34582("Params"));
        assertNotNull(Shaders.arc().method_34582("Circle"));
        assertNotNull(Shaders.arc().method_34582("Arc"));
    }
}
