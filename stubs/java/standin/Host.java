/* Stand-in for the game's own loop (the part Minecraft and the Fabric Loader play): builds the client, starts the mod, runs ticks and frames and passes input. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;

/**
 * The host's part: the client with a window, the mod started through the entrypoints its
 * {@code fabric.mod.json} names, a world with the local player joined to a server in this process,
 * client ticks, frames (world render stages, then the HUD, then the screen) and input.
 */
public final class Host {
    public final class_310 client;
    public MinecraftServer server;
    public class_638 world;
    public class_746 player;
    public class_3222 serverPlayer;

    private Host(class_310 client) {
        this.client = client;
    }

    /** A client with a 1280x720 window at GUI scale 2, the mod started with its config in the folder. */
    public static Host start(Path configDir) {
        return start(configDir, class_310::new);
    }

    /** The same, with the client the factory makes for the window (e.g. one with a mixin applied). */
    public static Host start(Path configDir, java.util.function.Function<class_1041, class_310> clientFactory) {
        System.setProperty("standin.configDir", configDir.toString());
        // The loader boots Mixin before any mod starts; this host applies no mixins.
        org.spongepowered.asm.launch.MixinBootstrap.init();
        Host host = new Host(clientFactory.apply(new class_1041(1280, 720, 2.0)));
        JsonObject entrypoints = FabricLoader.modJson().getAsJsonObject("entrypoints");
        for (JsonElement main : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(main.getAsString())).onInitialize();
        for (JsonElement client : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(client.getAsString())).onInitializeClient();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(host.client);
        return host;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** The local player joins a world on a server in this process; the server's list has them. */
    public Host join(String name) {
        server = new MinecraftServer();
        world = new class_638();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        player = new class_746(world, profile);
        player.method_5808(0.5, 64.0, 0.5, 0.0F, 0.0F);
        world.addEntity(player);
        serverPlayer = new class_3222(server.world(), profile);
        serverPlayer.method_5808(0.5, 64.0, 0.5, 0.0F, 0.0F);
        server.connect(serverPlayer, new class_3244.Connection() {
            @Override
            public boolean canReceive(class_2960 channel) {
                return ClientPlayNetworking.accepts(channel);
            }

            @Override
            public void deliver(class_2960 channel, class_2540 buf) {
                ClientPlayNetworking.receive(channel, buf.copy());
            }
        });
        client.networkHandler = new class_634(serverPlayer);
        client.networkHandler.entries().add(new class_640(profile, 20));
        client.field_1687 = world;
        client.field_1724 = player;
        client.method_1504(player);
        client.method_1507(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, new PacketSender() { }, client);
        C2SPlayChannelEvents.REGISTER.invoker().onChannelRegister(client.networkHandler, new PacketSender() { }, client,
                ServerPlayNetworking.channels());
        return this;
    }

    /**
     * Another player, on the server and in the local world at the position. Their client is the
     * given connection (null: a plain game client that takes no mod channel).
     */
    public class_742 addPlayer(String name, double x, double y, double z, class_3244.Connection connection) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        class_742 other = new class_742(world, profile);
        other.method_5808(x, y, z, 0.0F, 0.0F);
        world.addEntity(other);
        class_3222 onServer = new class_3222(server.world(), profile);
        onServer.method_5808(x, y, z, 0.0F, 0.0F);
        server.connect(onServer, connection != null ? connection : new class_3244.Connection() {
            @Override
            public boolean canReceive(class_2960 channel) {
                return false;
            }

            @Override
            public void deliver(class_2960 channel, class_2540 buf) {
            }
        });
        client.networkHandler.entries().add(new class_640(profile, 35));
        return other;
    }

    /** The local player leaves the world. */
    public void leave() {
        class_634 handler = client.networkHandler;
        server.disconnect(serverPlayer);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        client.networkHandler = null;
        client.field_1687 = null;
        client.field_1724 = null;
        client.method_1504(null);
    }

    /** One client tick: queued tasks, entity movement bookkeeping, then the tick listeners. */
    public void tick() {
        client.runTasks();
        if (world != null) for (class_1297 entity : world.method_18112()) entity.tickMovement();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** One frame: the world stages (with a world), the HUD, then the screen; what it drew comes back. */
    public class_332 frame() {
        net.minecraft.class_286.drawn().clear();
        client.field_1772.drawnInWorld().clear();
        if (world != null && client.method_1560() != null) renderWorld();
        class_332 context = new class_332(client, client.method_22940().method_23000());
        if (world != null) HudRenderCallback.EVENT.invoker().onHudRender(context, client.tickDelta);
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, client.tickDelta);
        context.method_51452();
        return context;
    }

    private void renderWorld() {
        class_4184 camera = client.field_1773.method_19418();
        camera.update(client.method_1560(), client.tickDelta);
        class_4587 matrices = new class_4587();
        matrices.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(camera.method_19330() + 180.0F));
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(client.field_1690.method_41808().method_41753()),
                (float) client.method_22683().method_4489() / client.method_22683().method_4506(), 0.05F, 1024.0F);
        class_4604 frustum = new class_4604(new Matrix4f(projection).mul(matrices.method_23760().method_23761()),
                camera.method_19326().field_1352, camera.method_19326().field_1351, camera.method_19326().field_1350);
        WorldRenderContext context = new Context(matrices, client.tickDelta, camera, projection, world, frustum);
        WorldRenderEvents.START.invoker().onStart(context);
        WorldRenderEvents.AFTER_SETUP.invoker().afterSetup(context);
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        if (client.method_1560().method_5745(4.5, client.tickDelta, false) instanceof net.minecraft.class_3965 hit) {
            class_2338 pos = hit.blockPos();
            WorldRenderEvents.BLOCK_OUTLINE.invoker().onBlockOutline(context, new Outline(client.method_1560(),
                    camera.method_19326().field_1352, camera.method_19326().field_1351, camera.method_19326().field_1350,
                    pos, world.blockState(pos)));
        }
        WorldRenderEvents.LAST.invoker().onLast(context);
        client.method_22940().method_23000().method_22993();
    }

    private record Context(class_4587 matrixStack, float tickDelta, class_4184 camera, Matrix4f projectionMatrix,
                           class_638 world, class_4604 frustum) implements WorldRenderContext {
    }

    private record Outline(class_1297 entity, double cameraX, double cameraY, double cameraZ, class_2338 blockPos,
                           net.minecraft.class_2680 blockState) implements WorldRenderContext.BlockOutlineContext {
    }

    // ── Input ───────────────────────────────────────────────────────

    public int mouseX;
    public int mouseY;

    /** A key goes down: key state and bindings, then the screen (or the game when none is open). */
    public void pressKey(int key) {
        class_3675.setPressed(key, true);
        for (class_304 binding : client.field_1690.field_1839) if (binding.boundKey() == key) binding.pressed = true;
        if (client.field_1755 != null) client.field_1755.method_25404(key, 0, 0);
    }

    public void releaseKey(int key) {
        class_3675.setPressed(key, false);
        for (class_304 binding : client.field_1690.field_1839) if (binding.boundKey() == key) binding.pressed = false;
    }

    public void type(String text) {
        for (char c : text.toCharArray()) if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
    }

    public void click(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        if (client.field_1755 != null) client.field_1755.method_25402(x, y, button);
        // The press may have closed the screen.
        if (client.field_1755 != null) client.field_1755.method_25406(x, y, button);
    }

    public void drag(int fromX, int fromY, int toX, int toY, int button) {
        mouseX = fromX;
        mouseY = fromY;
        if (client.field_1755 == null) return;
        client.field_1755.method_25402(fromX, fromY, button);
        client.field_1755.method_25403(toX, toY, button, toX - fromX, toY - fromY);
        mouseX = toX;
        mouseY = toY;
        client.field_1755.method_25406(toX, toY, button);
    }

    public void scroll(int x, int y, double amount) {
        mouseX = x;
        mouseY = y;
        if (client.field_1755 != null) client.field_1755.method_25401(x, y, amount);
    }

    /** The client shuts down. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }
}
